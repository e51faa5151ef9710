/*
 * Stand-in for the Renren Connect SDK's asynchronous client: each call runs on its own
 * background thread against the Renren stand-in's session and reports through the listener
 * there (onComplete, or onRenrenError when there is no session, or onFault when the account
 * record cannot be read).
 */
package com.renren.api.connect.android;

import org.json.JSONObject;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.exception.RenrenException;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;
import com.renren.api.connect.android.feed.FeedPublishResponseBean;
import com.renren.api.connect.android.friends.FriendsGetFriendsRequestParam;
import com.renren.api.connect.android.friends.FriendsGetFriendsResponseBean;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;

public class AsyncRenren {

	private final Renren renren;

	public AsyncRenren(Renren renren) {
		this.renren = renren;
	}

	/** Publishes the feed; the answer carries a new post id. There is no one to confirm with here. */
	public void publishFeed(final FeedPublishRequestParam param,
			final AbstractRequestListener<FeedPublishResponseBean> listener, boolean confirm) {
		run("publishFeed", listener, new Call<FeedPublishResponseBean>() {
			public FeedPublishResponseBean call(JSONObject account) {
				return new FeedPublishResponseBean(Renren.nextPostId());
			}
		});
	}

	/** Answers the signed-in account's friends from its record. */
	public void getFriends(final FriendsGetFriendsRequestParam param,
			final AbstractRequestListener<FriendsGetFriendsResponseBean> listener) {
		run("getFriends", listener, new Call<FriendsGetFriendsResponseBean>() {
			public FriendsGetFriendsResponseBean call(JSONObject account) throws Exception {
				return new FriendsGetFriendsResponseBean(account.optJSONArray("friends"));
			}
		});
	}

	/** Sets the account's status to the param's text. There is no one to confirm with here. */
	public void publishStatus(final StatusSetRequestParam param,
			final AbstractRequestListener<StatusSetResponseBean> listener, boolean confirm) {
		run("publishStatus", listener, new Call<StatusSetResponseBean>() {
			public StatusSetResponseBean call(JSONObject account) {
				return new StatusSetResponseBean(1, param.getStatus());
			}
		});
	}

	private interface Call<T> {
		T call(JSONObject account) throws Exception;
	}

	private <T> void run(String name, final AbstractRequestListener<T> listener,
			final Call<T> call) {
		new Thread(new Runnable() {
			public void run() {
				JSONObject account;
				try {
					account = renren.requireSession();
				} catch (RenrenException e) {
					listener.onRenrenError(new RenrenError(RenrenError.ERROR_CODE_NO_SESSION,
							e.getMessage()));
					return;
				}
				T bean;
				try {
					bean = call.call(account);
				} catch (Exception e) {
					listener.onFault(e);
					return;
				}
				listener.onComplete(bean);
			}
		}, "AsyncRenren-" + name).start();
	}
}
