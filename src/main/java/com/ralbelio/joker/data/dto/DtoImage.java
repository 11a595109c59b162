/*
 * Plain holder for one image's url and pixel size, copied into model Image objects.
 */
package com.ralbelio.joker.data.dto;

public class DtoImage {

	public String url;
	public int width;
	public int height;
}
