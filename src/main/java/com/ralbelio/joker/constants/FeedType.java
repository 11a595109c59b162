/*
 * Kinds of feed a list can be limited to; All is the default.
 */
package com.ralbelio.joker.constants;

public enum FeedType {
	All, Text, Image
}
