/*
 * Shows a list of subscription countries to pick from. configure must be called before showing, to
 * hand over the records and the select and dismiss callbacks. When the dialog is created, the
 * records are sorted and bound to a CountryAdapter that is given this fragment. A pick reaches
 * onItemsClicked, which runs the select callback and dismisses, and every dismissal runs the
 * dismiss callback.
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.fendavex.music.R;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.service.authentication.MobileSubscriptionAvailabilityRecord;

import app.ui.adapter.CountryAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectCountryDialogFragment extends DialogFragment {

    private Dialog customDialog;
    private Action0 _OnDismiss;
    private Action1<MobileSubscriptionAvailabilityRecord> _OnSelect;
    /**
     * Sorted in place by showCountries, so the caller's list order changes too.
     */
    private List<MobileSubscriptionAvailabilityRecord> _items;

    protected static ILogger log = Factory.resolve(ILoggerFactory.class).createLogger(SelectCountryDialogFragment.class);


    private void showCountries(){
        try {
            // With a null or empty list, no adapter is set and the list view stays empty.
            if (_items != null && _items.size() > 0) {
                Collections.sort(_items, new Comparator<MobileSubscriptionAvailabilityRecord>() {
                    @Override
                    public int compare(MobileSubscriptionAvailabilityRecord leftValue, MobileSubscriptionAvailabilityRecord rightValue) {
                        try {
                            // Reversed comparison, so countries sort in descending order: for
                            // "Kenya" and "Spain", compare returns "Spain".compareTo("Kenya") > 0,
                            // which puts Spain first.
                            return rightValue.getCountry().compareTo(leftValue.getCountry());
                        }catch (Exception e) {

                            e.printStackTrace();
                            // A failed comparison, such as a null country, counts the two records
                            // as equal instead of stopping the sort.
                            return 0;
                        }
                    }
                });
                ListView allCountries = (ListView) getCustomDialog().findViewById(R.id.all_countries);
                CountryAdapter adapteView = new CountryAdapter(getActivity(), this, _items);
                allCountries.setAdapter(adapteView);
            }
        }catch (Exception e){
            log.error("ShowCountries",e);
        }
    }

    /**
     * Returns this, so it can be chained before show; creating the dialog without it leaves no
     * items and no callbacks.
     */
    public SelectCountryDialogFragment configure(List<MobileSubscriptionAvailabilityRecord> items, Action1<MobileSubscriptionAvailabilityRecord> onSelect, Action0 onDismiss){
        _items = items;
        _OnSelect = onSelect;
        _OnDismiss = onDismiss;
        return this;
    }


    public Dialog getCustomDialog() {
        return customDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After a restore the fields set by configure are gone, so the restored dialog is closed
        // at once.
        if (savedInstanceState != null) {
            // A dialog restored from saved state is dismissed
            dismiss();
        }
        setCustomDialog(new Dialog(getActivity()));
        Dialog dialog = getCustomDialog();
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.d_select_sub_country);
            // Runs after setContentView, because it looks up the list view in the layout.
            showCountries();
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            super.onDismiss(dialog);
            // Runs on every dismissal, including the one that follows a selection and the one
            // after a restore.
            if(_OnDismiss!=null){
                _OnDismiss.call();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reached from the adapter; the selection callback runs before dismiss, so onSelect fires
     * before onDismiss.
     */
    public void onItemsClicked(MobileSubscriptionAvailabilityRecord item){
        try {
            if(_OnSelect!=null){
                _OnSelect.call(item);
            }
            dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setCustomDialog(Dialog customDialog) {
        this.customDialog = customDialog;
    }
}
