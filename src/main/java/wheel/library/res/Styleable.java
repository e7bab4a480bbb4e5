package wheel.library.res;

import com.fendavex.music.R;

/**
 * Attribute set read by ProgressWheel, in the order of its indices 0 to 9.
 */
public class Styleable {
    public static final int[] ProgressWheel = R.styleable.ProgressWheel;
}
