/*
 * Stand-in for the Sina Weibo SDK's (weibo4android) exception: thrown by every Weibo call that would
 * reach the service, which is unavailable in this build.
 */
package weibo4android;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
