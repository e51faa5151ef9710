/*
 * Stand-in for the Renren Connect SDK's feed publish answer: the new post's id.
 */
package com.renren.api.connect.android.feed;

public class FeedPublishResponseBean {

	private final int postId;

	public FeedPublishResponseBean(int postId) {
		this.postId = postId;
	}

	public int getPostId() {
		return postId;
	}
}
