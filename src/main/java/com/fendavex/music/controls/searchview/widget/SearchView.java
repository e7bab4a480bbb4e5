/*
 * Builds its own field and results list in code and starts hidden. open fills the recent-search
 * list, hides the opening menu item and shows the keyboard; close undoes these. Every text change
 * goes through showResults, which shows recent searches while the trimmed text is empty or no
 * suggestion adapter is set, and otherwise swaps in the suggestion adapter and filters it with the
 * text. Clicking a recent entry copies it into the field, which triggers that switch; clicking a
 * suggestion, or the search key, goes to searchListener.
 */
package com.fendavex.music.controls.searchview.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.music.shared.delegates.Action1;
import com.music.shared.model.application.SuggestionDto;
import com.music.shared.model.application.SuggestionHeader;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Search box shown over the screen from the search menu item: a text field, and below it the
 * recent searches while the field is empty, or the suggestions for the typed text. Choosing a
 * suggestion, or the keyboard's search key (as a header entry: full search), is passed to the
 * search listener.
 */
public class SearchView extends LinearLayout {
    private EditText searchField;
    private ListView resultsList;
    /**
     * Set through setAdapter; until then only recent searches are shown.
     */
    private SuggestionsListener suggestionsAdapter;
    private ArrayAdapter<String> recentAdapter;
    private Action1<SuggestionDto> searchListener;
    /**
     * Kept from open so close can find the menu item again; null before the first open.
     */
    private Activity activity;
    private int menuItemId;
    private boolean open = false;

    public SearchView(Context context) {
        super(context);
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setVisibility(GONE);

        searchField = new EditText(context);
        searchField.setSingleLine(true);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(searchField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        resultsList = new ListView(context);
        addView(resultsList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        recentAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for text set in code, so the setText calls in close and in the
                // recent-item click refresh the list too.
                showResults();
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty or whitespace-only text is not consumed and is left to default handling;
                // with text, true is returned even when no listener is set.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && getSearchText().length() > 0) {
                    if (searchListener != null) {
                        // Nothing from the field goes into the header, so the query stays in the
                        // field, readable through getSearchText.
                        searchListener.call(new SuggestionHeader());
                    }
                    return true;
                }
                return false;
            }
        });

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same ListView shows either list, so its current adapter decides what the
                // position refers to.
                if (parent.getAdapter() == recentAdapter) {
                    searchField.setText(recentAdapter.getItem(position));
                    // Moves the cursor after the copied text; the copy has already switched the
                    // list to suggestions through the text watcher.
                    searchField.setSelection(searchField.length());
                } else if (searchListener != null) {
                    // suggestionsAdapter is non-null here, because showResults installs it only
                    // when it is set.
                    searchListener.call(suggestionsAdapter.getItem(position));
                }
            }
        });
    }

    public void setAdapter(SuggestionsListener adapter) {
        suggestionsAdapter = adapter;
        // Refreshing at once lets text typed before the adapter arrived show suggestions.
        showResults();
    }

    public void setHint(String hint) {
        searchField.setHint(hint);
    }

    public void setSearchListener(Action1<SuggestionDto> listener) {
        searchListener = listener;
    }

    public String getSearchText() {
        return searchField.getText().toString().trim();
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Shows the box with the given recent searches and the keyboard. The menu item that opened
     * it is hidden while the box is open.
     */
    public void open(int menuItemId, Activity activity, LinkedList<String> recentSearches) {
        this.activity = activity;
        // The recent list is rebuilt from the given searches on every open; null leaves it empty.
        recentAdapter.clear();
        if (recentSearches != null) {
            // newest first
            for (int i = recentSearches.size() - 1; i >= 0; i--) {
                recentAdapter.add(recentSearches.get(i));
            }
        }
        // When the menu item is not found among the activity's views, the box opens without hiding
        // anything.
        View menuItem = activity.findViewById(menuItemId);
        if (menuItem != null) {
            menuItem.setVisibility(INVISIBLE);
        }
        // Stored so close restores this same item.
        this.menuItemId = menuItemId;
        open = true;
        setVisibility(VISIBLE);
        // Opens on the list matching the current text, which stays from the last close unless that
        // close cleared it.
        showResults();
        searchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the box and the keyboard; clearText also empties the field.
     */
    public void close(boolean clearText) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
        if (clearText) {
            // Clearing fires the text watcher, so the list goes back to recent searches before the
            // box hides.
            searchField.setText("");
        }
        // Guards a close before any open, when there is no activity to look the menu item up in.
        if (activity != null) {
            View menuItem = activity.findViewById(menuItemId);
            if (menuItem != null) {
                menuItem.setVisibility(VISIBLE);
            }
        }
        open = false;
        setVisibility(GONE);
    }

    private void showResults() {
        String text = getSearchText();
        // Uses the trimmed text, so spaces alone count as empty.
        if (text.length() == 0 || suggestionsAdapter == null) {
            // The adapter is set only when it differs, so typing does not reset the list on every
            // keystroke.
            if (resultsList.getAdapter() != recentAdapter) {
                resultsList.setAdapter(recentAdapter);
            }
            return;
        }
        if (resultsList.getAdapter() != suggestionsAdapter) {
            resultsList.setAdapter(suggestionsAdapter);
        }
        // Filter.filter hands the text to a background thread and drops a request still waiting,
        // so quick typing may skip intermediate terms.
        suggestionsAdapter.getFilter().filter(text);
    }
}
