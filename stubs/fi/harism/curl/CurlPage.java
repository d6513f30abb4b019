/*
 * Stand-in for harism's page-curl renderer (fi.harism.curl.CurlPage), not the real library: holds
 * the texture and colour of each side of one page for the stand-in CurlView.
 */
package fi.harism.curl;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CurlPage {

	public static final int SIDE_FRONT = 1;
	public static final int SIDE_BACK = 2;

	private Bitmap textureFront;
	private Bitmap textureBack;
	private int colorFront = Color.WHITE;
	private int colorBack = Color.WHITE;

	public void setTexture(Bitmap texture, int side) {
		if ((side & SIDE_FRONT) != 0) {
			textureFront = texture;
		}
		if ((side & SIDE_BACK) != 0) {
			textureBack = texture;
		}
	}

	public void setColor(int color, int side) {
		if ((side & SIDE_FRONT) != 0) {
			colorFront = color;
		}
		if ((side & SIDE_BACK) != 0) {
			colorBack = color;
		}
	}

	Bitmap getTexture(int side) {
		return side == SIDE_FRONT ? textureFront : textureBack;
	}

	int getColor(int side) {
		return side == SIDE_FRONT ? colorFront : colorBack;
	}
}
