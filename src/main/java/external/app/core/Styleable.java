package external.app.core;

import com.fendavex.music.R;

/**
 * Attribute set read by the Typefaced* views (index 0: font name).
 */
public class Styleable {
    public static final int[] TypefacedTextView = R.styleable.TypefacedTextView;
}
