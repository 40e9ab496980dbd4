/*
 * Linearly blends two RGB colours, caching each colour's red, green and blue channels so
 * interpolation is plain arithmetic.
 */
package app.widget.movable;

import android.graphics.Color;

public class ColorGradient {

	public int startColor;
	public int endColor;
	public int startRed;
	public int startBlue;
	public int startGreen;
	public int endRed;
	public int endBlue;
	public int endGreen;

	public ColorGradient(int startColor, int endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
		this.splitChannels();
	}

	/**
	 * Cursor 0 gives the start colour and 1 the end; adding 0.5 before the int cast rounds, e.g.
	 * red 0 to 255 at 0.5 gives 128. The result is always opaque.
	 */
	public int interpolate(float cursor) {
		int red = (int) ((this.endRed - this.startRed) * cursor + 0.5 + this.startRed);
		int green = (int) ((this.endGreen - this.startGreen) * cursor + 0.5 + this.startGreen);
		int blue = (int) ((this.endBlue - this.startBlue) * cursor + 0.5 + this.startBlue);
		return Color.rgb(red, green, blue);
	}

	/**
	 * Must run again whenever startColor or endColor is changed.
	 */
	public final void splitChannels() {
		this.startRed = Color.red(this.startColor);
		this.startBlue = Color.blue(this.startColor);
		this.startGreen = Color.green(this.startColor);
		this.endRed = Color.red(this.endColor);
		this.endBlue = Color.blue(this.endColor);
		this.endGreen = Color.green(this.endColor);
	}

}
