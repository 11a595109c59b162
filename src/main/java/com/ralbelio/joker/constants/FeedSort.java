/*
 * Orders a feed list can be requested in; Recommend is the controller's default.
 */
package com.ralbelio.joker.constants;

public enum FeedSort {
	Recommend, Hot, Like
}
