/*
 * Turns a pair of raw images into an ImageSuit, mapping s to small and b to big.
 */
package com.ralbelio.joker.data.dto;

import com.ralbelio.joker.model.Image;
import com.ralbelio.joker.model.ImageSuit;

public class DtoImageSuit {

	public DtoImage s;
	public DtoImage b;

	public ImageSuit convert() {
		ImageSuit obj = new ImageSuit();
		// A null side is skipped, which leaves that image of the ImageSuit unset rather than
		// empty.
		if (b != null) {
			Image image = new Image();
			image.setWidth(b.width);
			image.setHeight(b.height);
			image.setUrl(b.url);
			obj.setBig(image);
		}
		if (s != null) {
			Image image = new Image();
			image.setWidth(s.width);
			image.setHeight(s.height);
			image.setUrl(s.url);
			obj.setSmall(image);
		}
		return obj;
	}
}
