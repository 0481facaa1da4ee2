/*
 * Draws one string with its own anti-aliased Paint; the setters and setAlpha or setColorFilter
 * change that Paint, so they apply on the next draw.
 */
package fr.elsavio.algoid.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A text drawn at (x, y) with the typeface, size and colour set on it.
 */
public class TextDrawable extends Drawable {

	private final float x, y;
	private final String text;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextDrawable(float x, float y, String text) {
		this.x = x;
		this.y = y;
		this.text = text;
	}

	public void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas) {
		// Canvas.drawText places y at the text's baseline, not its top.
		canvas.drawText(text, x, y, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Translucent, as everything around the glyphs is left transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
