/*
 * Stand-in for the Renren Connect SDK's feed publish request: the feed's texts and links.
 */
package com.renren.api.connect.android.feed;

public class FeedPublishRequestParam {

	public FeedPublishRequestParam(String name, String description, String url,
			String imageUrl, String caption, String actionName, String actionLink,
			String message) {
	}
}
