/*
 * Tile view for a genre: it inflates its layout into itself, keeps references to the image, title,
 * selector mask, tick, mask and icon children, and changes their look through two calls.
 * setItemSelected swaps the icon for the tick and picks the mask image. setItemType switches
 * between the layout's own title styling and grey text on white, using a background saved at
 * construction to switch back.
 */
package com.fendavex.music.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendavex.music.R;

public class GenreItemView extends RelativeLayout {

    private ImageView genreImage;
    private TextView genreTitle;
    private View selectorMask;
    private ImageView tickImage;
    private ImageView maskImage;
    private ImageView genreIcon;
    /**
     * Captured from the inflated title's background so case 0 of setItemType can build a fresh
     * copy of it; null when the layout gives the title no background.
     */
    private Drawable.ConstantState titleBackground;

    public GenreItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Any exception during inflation or lookup is printed and swallowed, and the child
        // references not yet reached stay null.
        try {
            GenreItemView.inflate(getContext(), R.layout.i_music_info_view, this);
            genreImage = (ImageView) this.findViewById(R.id.imgGenre);
            genreTitle = (TextView) this.findViewById(R.id.txtGenreTitle);
            Drawable background = genreTitle.getBackground();
            titleBackground = background == null ? null : background.getConstantState();
            selectorMask = this.findViewById(R.id.selectorMask);
            maskImage = (ImageView)this.findViewById(R.id.imgMask);
            tickImage = (ImageView)this.findViewById(R.id.imgTick);
            genreIcon = (ImageView)this.findViewById(R.id.imgGenreIcon);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public ImageView getGenreIconView() {
        return genreIcon;
    }

    public ImageView getGenreImage() {
        return genreImage;
    }

    public View getSelectorMask() {
        return selectorMask;
    }

    public void setGenreTitle(String title) {
        genreTitle.setText(title);
    }
	
	/**
	 * Selected shows the tick and the colored mask and hides the genre icon; unselected reverses
	 * both and uses a plain transparency drawable as the mask.
	 */
	public void setItemSelected(boolean selected) {
		genreIcon.setVisibility(selected ? View.GONE : View.VISIBLE);
		tickImage.setVisibility(selected ? View.VISIBLE : View.GONE);
		maskImage.setImageResource(selected ? R.drawable.colored_mask : R.drawable.simple_transparency);
	}

    public void setItemType(int typeState)
    {
        switch(typeState)
        {
            // This case restores the title's original background, so a view switched back from
            // another type does not keep the white background.
            case 0:
                genreTitle.setTextColor(getContext().getResources().getColor(R.color.genreLabelText));
                genreTitle.setBackgroundDrawable(titleBackground == null ? null : titleBackground.newDrawable());
                maskImage.setVisibility(VISIBLE);
                break;
            // Any value other than 0, for example 1 or -1, gets grey text on a white background
            // with the mask hidden.
            default:
            {
                genreTitle.setTextColor(getResources().getColor(R.color.browse_gray));
                genreTitle.setBackgroundColor(Color.WHITE);
                maskImage.setVisibility(GONE);
            }
                break;
        }

    }
}
