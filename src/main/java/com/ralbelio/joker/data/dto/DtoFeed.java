/*
 * Holds feed fields as received and builds a model Feed from them. The numeric type becomes a
 * FeedType, and each DtoImageSuit becomes an ImageSuit, kept in list order.
 */
package com.ralbelio.joker.data.dto;

import com.ralbelio.joker.constants.FeedType;
import com.ralbelio.joker.model.Feed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DtoFeed {

	public List<DtoImageSuit> images = new ArrayList<>();
	public int shares;
	public Date publishedAt;
	public String content;
	public String title;
	public int type;
	public int id;
	public int likes;

	public Feed convert() {
		Feed obj = new Feed();
		obj.setId(id);
		obj.setType(convertType(type));
		obj.setTitle(title);
		obj.setContent(content);
		obj.setPublishedAt(publishedAt);
		obj.setLikeCount(likes);
		obj.setShareCount(shares);
		// Appends to the list that Feed already holds, so Feed must supply a non-null images list.
		for (DtoImageSuit image : images) {
			obj.getImages().add(image.convert());
		}
		return obj;
	}

	/**
	 * Unlisted codes fall through to All, so 0 or 3 both yield FeedType.All.
	 */
	private static FeedType convertType(int value) {
		FeedType result;
		switch (value) {
		case 1:
			result = FeedType.Text;
			break;
		case 2:
			result = FeedType.Image;
			break;
		default:
			result = FeedType.All;
		}
		return result;
	}
}
