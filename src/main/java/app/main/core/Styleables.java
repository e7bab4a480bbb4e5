package app.main.core;

import com.fendavex.music.R;

/**
 * Attribute set read by JustifiedTextView (0 background, 1 text, 2 text colour, 3 text size).
 */
public class Styleables {
    public static final int[] JustifiedTextView = R.styleable.JustifiedTextView;
}
