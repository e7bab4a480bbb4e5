/*
 * Holds a Picture with two RectF rectangles, each starting out null.
 */
package com.music.shared.svg;

import android.graphics.Picture;
import android.graphics.RectF;

public class SVG
{
	private RectF bounds = null;
	private RectF limits = null;

	private Picture picture = null;
}
