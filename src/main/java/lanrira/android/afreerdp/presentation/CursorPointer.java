/*
 * A plain holder that the session's pointer callbacks hand to SessionActivity. drawSession draws
 * bit_pointer so that the hotspot xPos, yPos lands on the pointer position.
 */
package lanrira.android.afreerdp.presentation;

import android.graphics.Bitmap;

/**
 * A remote mouse pointer: the id the native side gives it, its image and its hotspot.
 */
public class CursorPointer {

	private int pointer;
	private Bitmap bit_pointer;
	private int xPos;
	private int yPos;

	public int getPointer() {
		return pointer;
	}

	public void setPointer(int pointer) {
		this.pointer = pointer;
	}

	/**
	 * The image is drawn at its own size, without scaling to the session view.
	 */
	public Bitmap getBit_pointer() {
		return bit_pointer;
	}

	public void setBit_pointer(Bitmap bit_pointer) {
		this.bit_pointer = bit_pointer;
	}

	public int getxPos() {
		return xPos;
	}

	public int getyPos() {
		return yPos;
	}

	/**
	 * x of the hotspot within the image.
	 */
	public void setxPos(int xPos) {
		this.xPos = xPos;
	}

	/**
	 * y of the hotspot within the image.
	 */
	public void setyPos(int yPos) {
		this.yPos = yPos;
	}
}
