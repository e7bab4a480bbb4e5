/*
 * Artist row view that inflates one of two layouts into itself depending on masked: the masked one
 * supplies a selector mask, the other a radio button. Both supply the circular photo and the name
 * text, which are looked up after the choice. Only the Context-plus-boolean constructor can pick
 * the masked layout; the XML constructors always use the plain one.
 */
package com.fendavex.music.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavex.music.R;
import com.fendavex.music.controls.images.CircleImageView;

public class RelatedArtistView extends LinearLayout {
    private boolean masked;

    private CircleImageView artistPhoto;
    private TextView artistName;
    private View radioButton;
    private View selectorMask;

    public RelatedArtistView(Context context, boolean masked) {
        super(context);
        // Must be set before initViews, which reads it to choose the layout.
        this.masked = masked;
        initViews();
    }

    public RelatedArtistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        masked = false;
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RelatedArtistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        masked = false;
        initViews();
    }

    private void initViews() {
        if (masked) {
            RelatedArtistView.inflate(getContext(), R.layout.i_masked_artist_view, this);
            selectorMask = findViewById(R.id.selectorMask);
        } else {
            RelatedArtistView.inflate(getContext(), R.layout.i_related_artist_view, this);
            radioButton = this.findViewById(R.id.imgRadioBtn);
        }
        artistPhoto = (CircleImageView) this.findViewById(R.id.imgArtistPhoto);
        artistName = (TextView) this.findViewById(R.id.f_player_artist_name_tv);
    }

    public CircleImageView getArtistPhoto() {
        return artistPhoto;
    }

    public ImageView getRadioButton() {
        // Returns null for a masked row, since only the plain layout's radio button is looked up;
        // the cast expects that child to be an ImageView.
        return (ImageView)radioButton;
    }

    /**
     * Null for a row built without the mask.
     */
    public View getSelectorMask() {
        return selectorMask;
    }

    public void setArtistName(String artist) {
        artistName.setText(artist);
    }
}
