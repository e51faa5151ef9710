/*
 * Seeds two mutual follows and one one-way follow, then checks MFriendsAct's embedded MCFriendsAct
 * tab. The tab lists only the two mutual friends, its search box narrows them to one by a
 * character of the name, and tapping a row opens that person's profile. The me tab's my-focus
 * entry then opens MCFriendsAct again, without the earlier search term, listing every followed
 * account.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Friends lists: MFriendsAct's tab lists my friends, its search box filters by name, a row opens the profile; another list keeps no term. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends AppTest {

	@Test
	public void searchFiltersFriendsAndRowOpensProfile() {
		int me = loginAs("me");
		int hong = backend.addAccount("hong", "pw", "h@example.com", 0), gang = backend.addAccount("gang", "pw", "g@example.com", 0);
		backend.setProfile(hong, "c_name", "小红");
		backend.setProfile(gang, "c_name", "小刚");
		for (int f : new int[] { hong, gang }) {
			backend.addFollow(me, f);
			backend.addFollow(f, me);
		}
		// star counts toward the three followed accounts at the end but not toward the two friends
		// listed here.
		backend.addFollow(me, backend.addAccount("star", "pw", "s@example.com", 0)); // followed, not a friend

		MFriendsAct host = launch(MFriendsAct.class, new Intent(app(), MFriendsAct.class));
		// The tab is an embedded activity, so it is found through the host's LocalActivityManager,
		// not as a started activity.
		MCFriendsAct tab = (MCFriendsAct) host.getLocalActivityManager().getCurrentActivity();
		Screens.waitFor("friends", () -> rows(tab.getListView()).size() == 2);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.search_box).getVisibility());

		type(tab, R.id.search_input, "红");
		click(tab, R.id.search_button);
		// Searching for "红" leaves only 小红, and the row text begins with the name.
		Screens.waitFor("search result", () -> rows(tab.getListView()).size() == 1 && rows(tab.getListView()).get(0).startsWith("小红"));
		ListView list = tab.getListView();
		clickRow(list, "小红");
		assertEquals(String.valueOf(hong), next(UProfileAct.class).getIntent().getStringExtra(FeedTest.URL1));

		// the me tab's way into the people I follow starts with no term
		MMeAct page = launch(MMeAct.class, new Intent(app(), MMeAct.class));
		clickText(page.getWindow().getDecorView(), R.string.my_focus);
		// Three rows (小红, 小刚 and star) show that the focus list includes the one-way follow and
		// kept no "红" filter from the search above.
		FeedTest.loaded(next(MCFriendsAct.class).getListView(), 3);
	}
}
