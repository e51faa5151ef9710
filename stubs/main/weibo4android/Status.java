/*
 * Stand-in for the Sina Weibo SDK's (weibo4android) status record. The Weibo stand-in never gets one
 * (the service is unavailable); it holds the id the app reads.
 */
package weibo4android;

public class Status {

	/**
	 * id is never set, so getId gives 0, unlike the SDK's Status, which is read from the service's
	 * reply.
	 */
	private long id;

	public long getId() {
		return id;
	}
}
