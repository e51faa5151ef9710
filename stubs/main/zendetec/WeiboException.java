/*
 * Stand-in for the Sina Weibo SDK's (weibo4j) exception: thrown by every Weibo call that would
 * reach the service, which is unavailable in this build.
 */
package zendetec;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
