/*
 * Holds one feed item: its type, text, counts and a list of image suits. getSmallImages and
 * getBigImages each pull one size out of every suit. The like count is changed in place by the
 * feed controller when a user likes or unlikes.
 */
package com.ralbelio.joker.model;

import com.ralbelio.joker.constants.FeedType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Feed {

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public FeedType getType() {
		return type;
	}

	public void setType(FeedType type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPublishedAt(Date publishedAt) {
		this.publishedAt = publishedAt;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public List<ImageSuit> getImages() {
		return images;
	}

	/**
	 * One entry per suit in the same order, so index i in the small list and in the big list is
	 * the same picture.
	 */
	public List<Image> getSmallImages() {
		List<Image> result = new ArrayList<>();
		for (ImageSuit suit : images) {
			result.add(suit.getSmall());
		}
		return result;
	}

	public List<Image> getBigImages() {
		List<Image> result = new ArrayList<>();
		for (ImageSuit suit : images) {
			result.add(suit.getBig());
		}
		return result;
	}

	@Override
	public String toString() {
		// Content and publish time are left out of this text.
		return String.format("Feed{id:%d, type:%s, title:%s, likes:%d, shares:%d, images:%d}", id, type, title, likeCount, shareCount, images.size());
	}

	private int id;
	private FeedType type;
	private String title;
	private String content;
	private Date publishedAt;
	/**
	 * Changed locally on like or unlike before the server confirms, and reverted if it fails.
	 */
	private int likeCount;
	private int shareCount;
	/**
	 * Starts empty, so a feed with no images gives empty small and big lists.
	 */
	private List<ImageSuit> images = new ArrayList<>();

}
