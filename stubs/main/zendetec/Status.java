/*
 * Stand-in for the Sina Weibo SDK's (weibo4j) status record. The Weibo stand-in never gets one
 * (the service is unavailable); it holds the id the app reads.
 */
package zendetec;

public class Status {

	private long id;

	public long getId() {
		return id;
	}
}
