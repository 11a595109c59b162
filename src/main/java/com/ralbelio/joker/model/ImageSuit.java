/*
 * Model pair of a small and a big Image; either one may be null when the source lacked it.
 */
package com.ralbelio.joker.model;

public class ImageSuit {

	public Image getBig() {
		return big;
	}

	public void setBig(Image big) {
		this.big = big;
	}

	public Image getSmall() {
		return small;
	}

	public void setSmall(Image small) {
		this.small = small;
	}

	private Image small;
	private Image big;

}
