package com.fendavex.music.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.main.core.Styleables;

import java.util.Locale;

/**
 * Text view with justified text alignment
 */
public class JustifiedTextView extends WebView {


	/**
	 * Justification comes from rendering the text as HTML in the WebView.
	 */
	private int textColor;
	private int backgroundColor;
	private int textSize;
	private String text;
	
	public JustifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	private void initAttributes(AttributeSet attrs) {
		// read attributes from the xml
		TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.JustifiedTextView);
		// The indexes are positions in Styleables.JustifiedTextView: 0 background, 1 text, 2 text
		// colour, 3 text size.
		text = a.getString(1);

		// In the case we omitted the android:text attribute, we still need to init the text with an empty string
		if (text == null) text = "";

		textColor = a.getColor(2, Color.BLACK);
		backgroundColor = a.getColor(0, Color.TRANSPARENT);
		// The size defaults to 12 and is written as CSS pixels.
		textSize = a.getInt(3, 12);
		// The TypedArray must not be read after it has been recycled.
		a.recycle();
		setWebChromeClient(new WebChromeClient());
		updateView();
	}

	/**
	 * Stored so that the colour is reapplied on every updateView.
	 */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		updateView();
	}

	public void setText(String text) {
		// Null becomes empty so that the page is still reloaded.
		if (text == null)
			this.text = "";
		else
			this.text = text;
		updateView();
	}

	public void setTextColor(int color) {
		textColor = color;
		updateView();
	}

	public void setTextSize(int size) {
		textSize = size;
		updateView();
	}

	public JustifiedTextView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}

	/**
	 * Updates the view with the new state of the fields
	 */
	@SuppressLint("NewApi")
	private void updateView() {
		if (text != null) {
			// The text is inserted as HTML without escaping, so any tags in it are rendered.
			String data = String.format(Locale.US,
					"<html><head><title></title></head><body style='text-align:justify;color:rgba(%s);font-size:%dpx;margin: 0px 0px 0px 0px;'>%s</body></html>",
					toRgbaString(textColor), textSize, text);
			Log.d("test", data);
			loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		}
		// Calls super because calling the override here would recurse through updateView.
		super.setBackgroundColor(backgroundColor);
		setLayerType(View.LAYER_TYPE_NONE, null);
	}

	/**
	 * Transforms a color to a CSS RGBA string such as "0,0,0,1.0"; the alpha is always written as 1.0
	 * @param color Integer representing the color
	 * @return A String representation of the given color in CSS RGBA format 
	 */
	@SuppressLint("DefaultLocale") 
	private String toRgbaString(int color) {
		// Always eight hex digits, also for colors with a small alpha
		String hex = String.format(Locale.US, "%08x", color);
		// For example, 0x80FF0000 gives "80ff0000", so a=128, r=255, g=0, b=0, and the result is
		// "255,0,0,1.0".
		int a = Integer.parseInt(hex.substring(0, 2), 16);
		int r = Integer.parseInt(hex.substring(2, 4), 16);
		int g = Integer.parseInt(hex.substring(4, 6), 16);
		int b = Integer.parseInt(hex.substring(6, 8), 16);
		return String.format(Locale.US, "%d,%d,%d,1.0", r, g, b, a);
	}
}
