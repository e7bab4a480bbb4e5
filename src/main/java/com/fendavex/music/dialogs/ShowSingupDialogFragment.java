/*
 * Shows a title-less dialog built from a serialized State: an HTML body, an optional header title,
 * a header image loaded from a URL, and a continue button. newInstance stores the State in the
 * fragment arguments, and onCreateDialog reads it back before building any views. The continue
 * button opens the radio section only when the State says radio is available, and it closes the
 * dialog either way. The fields are filled inside onCreateDialog, so they hold nothing until the
 * dialog has been created.
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavex.music.R;
import com.fendavex.music.activities.radio_section.RadioSectionActivity;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.ImageRequestBuilder;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.dialogs.Common.BaseDialogFragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;

public class ShowSingupDialogFragment extends BaseDialogFragment {
    /**
     * Read from the arguments on the first onCreateDialog call and reused on later calls, so the
     * arguments are only read while this field is null.
     */
    private State state;

    private TextView title;
    private TextView body;
    private Button button;
    private ImageView headerImageView;

    private RequestOptions options;

    /**
     * Serializable so that Bundle.putSerializable can store it; all four fields are final and set
     * once by the constructor.
     */
    public static class State implements Serializable {
        final String url;
        final String content;
        final String title;
        final boolean isRadioAvailable;

        /**
         * The constructor takes url, title, content in that order, which differs from the order
         * the fields are declared in, so callers must pass title before content.
         */
        public State(String url, String title, String content, boolean isRadioAvailable) {
            this.url = url;
            this.content = content;
            this.title = title;
            this.isRadioAvailable = isRadioAvailable;
        }
    }

    public static ShowSingupDialogFragment newInstance(State state) {
        ShowSingupDialogFragment f = new ShowSingupDialogFragment();
        Bundle args = new Bundle();
        // The key "state" must match the key read in onCreateDialog; a fragment built without
        // newInstance has no such argument.
        args.putSerializable("state", state);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        if (state == null) {
            state = (State) getArguments().getSerializable("state");
        }

        // All content setup sits inside this check, so a dialog without a window is returned with
        // no layout and no listeners.
        if (dialog.getWindow() != null) {
            // The no-title feature must be requested before setContentView; Android rejects
            // requestFeature once content has been added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.d_free_subscription);

            body = (TextView) dialog.findViewById(R.id.tv_body);

            // The two-argument Html.fromHtml exists only from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                body.setText(Html.fromHtml(state.content, Html.FROM_HTML_MODE_COMPACT));
            } else {
                body.setText(Html.fromHtml(state.content));
            }

            title = (TextView) dialog.findViewById(R.id.tv_header);
            // Only a null title hides the header; an empty string still leaves the view visible,
            // with blank text.
            if (state.title != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(state.title);
            } else {
                title.setVisibility(View.GONE);
            }

            headerImageView = (ImageView) dialog.findViewById(R.id.img_header);
            button = (Button) dialog.findViewById(R.id.btn_continue);
            button.setText(getString(R.string.singUpPopupButton));

            // Glide options: no crossfade animation, the original fetched data is cached on disk,
            // and no transformation such as cropping is applied.
            options = new RequestOptions()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontTransform();

            final ImageRequestBuilder<Drawable> imageRequest = ComponentLookup.getComponent(getContext()).load(state.url).apply(options);

            // The radio placeholder is shown until the image load completes.
            imageRequest.placeholder(ArtworkDefaults.getRadioPlaceholder(getContext()));
            imageRequest.into(headerImageView);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When radio is unavailable the button only dismisses the dialog.
                    if (state.isRadioAvailable) {
                        NavigationHelper.gotoActivity(ShowSingupDialogFragment.this.getActivity(), RadioSectionActivity.class, false, 0);
                    }

                    dismiss();
                }
            });
        }
        return dialog;
    }

    /**
     * Returns this same instance without changing any state.
     */
    public ShowSingupDialogFragment configure() {
        return this;
    }
}
