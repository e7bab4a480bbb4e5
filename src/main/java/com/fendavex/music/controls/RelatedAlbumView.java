/*
 * Album row view that inflates its layout into itself and holds references to the cover, album
 * name, artist name, context-menu button and radio-button children. It sets the two texts through
 * setters and hands the other children out directly.
 */
package com.fendavex.music.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavex.music.R;

public class RelatedAlbumView extends LinearLayout {
    private ImageView albumCover;
    private TextView itemName;
    private TextView artistName;
    private View contextMenuButton;
    private ImageView radioButton;

    public RelatedAlbumView(Context context) {
        super(context);
        initViews();
    }

    public RelatedAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors run this, so rows built in code and from XML get the same children; the
     * setters rely on the inflated layout supplying both text views.
     */
    private void initViews() {
        RelatedAlbumView.inflate(getContext(), R.layout.i_related_album_view, this);
        albumCover = (ImageView) this.findViewById(R.id.imgAlbumCover);
        itemName = (TextView) this.findViewById(R.id.txtAlbumItemName);
        artistName = (TextView) this.findViewById(R.id.txtAlbumArtistName);
        contextMenuButton = this.findViewById(R.id.ctxMore);
        radioButton = (ImageView)this.findViewById(R.id.imgRadioBtn);
    }

    public ImageView getAlbumCover() {
        return albumCover;
    }

    public View getContextMenuButton() {
        return contextMenuButton;
    }

    public ImageView getRadioButton() {
        return radioButton;
    }

    public void setAlbumName(String item) {
        itemName.setText(item);
    }

    public void setArtistName(String artist) {
        artistName.setText(artist);
    }
}
