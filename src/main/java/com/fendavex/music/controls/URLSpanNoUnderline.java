package com.fendavex.music.controls;

import android.text.TextPaint;
import android.text.style.URLSpan;

/***
 * This class is used to enable clickable urls inside a text view, but w/o the underline.
 */
public class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }
    
    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the link colour and underline first; the underline is then cleared.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
