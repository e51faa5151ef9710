/*
 * Drives the blog screen against a backend seeded with twelve posts by the logged-in user. The
 * first page must show ten posts and a progress row, and dragging past the end must load the
 * remaining two. Sending must add an outgoing row at the top at once, and the post is later stored
 * with a server id. Creating the bound MBlogSrv brings a post added directly on the backend to the
 * top. The finally block tears down the activity and the service even when a wait fails.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.taldeza.item.ChatItem;
import com.taldeza.item.ChatOutItem;

import greendroid.widget.item.ProgressItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Blog: my posts newest first in pages, sending one, newer ones through MBlogSrv. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest extends AppTest {

	private static ListView rows(MBlogAct blog) {
		return blog.findViewById(R.id.chat_queue);
	}

	private static String row(MBlogAct blog, int i) {
		// Items are read straight from the adapter and cast to ChatItem, so this is only used at
		// positions holding posts.
		return ((ChatItem) rows(blog).getAdapter().getItem(i)).text;
	}

	private static int count(MBlogAct blog) {
		return rows(blog).getAdapter().getCount();
	}

	@Test
	public void pagesSendAndNewerPost() {
		int me = loginAs("me");
		for (int i = 1; i <= 12; i++)
			backend.addBlog(me, "b" + i);
		ServiceController<MBlogSrv> srv = bindable(".MBlogSrv", MBlogSrv.class);
		ActivityController<MBlogAct> screen = Robolectric.buildActivity(MBlogAct.class).setup().visible();
		MBlogAct blog = screen.get();
		try {
			Screens.waitFor("first page", () -> count(blog) == 11);
			assertEquals("b12", row(blog, 0));
			// The first page is newest first: b12 at position 0 down to b3 at position 9, with the
			// progress item at 10, for a count of 11.
			assertEquals("b3", row(blog, 9));
			assertTrue(rows(blog).getAdapter().getItem(10) instanceof ProgressItem);

			// scrolled to the bottom, the rest comes and the progress row goes
			rows(blog).setSelection(10);
			// With row 10 selected, dragging up by 150 pixels pulls past the end of the list.
			drag(rows(blog), -150);
			// After the second page there are 12 rows, b12 down to b1, and the progress row is
			// gone.
			Screens.waitFor("second page", () -> count(blog) == 12 && row(blog, 11).equals("b1"));

			type(blog, R.id.chat_input, "新的一天");
			click(blog, R.id.chat_send);
			assertEquals("新的一天", row(blog, 0));
			assertTrue(rows(blog).getAdapter().getItem(0) instanceof ChatOutItem);
			// The wait ends once the activity records an id above 12, the highest the test expects
			// among the twelve seeded posts.
			Screens.waitFor("post stored", () -> blog.getMaxBlogId() > 12);

			// a post made elsewhere: the service's round brings it to the top, and only it
			backend.addBlog(me, "来自网页");
			srv.create();
			Screens.waitFor("newer post", () -> row(blog, 0).equals("来自网页"));
			assertEquals("新的一天", row(blog, 1));
			assertEquals("b12", row(blog, 2));
			// The 14 rows are the web post, the sent post and the twelve seeded posts; the sent
			// post is not added a second time by the service's round.
			assertEquals(14, count(blog));
		} finally {
			screen.pause().stop().destroy();
			srv.destroy();
		}
	}
}
