/*
 * Drives MSearchAct's filter dialogs. Each choice must be stored under a search_opt.* key in
 * NStorage, shown again when the screen reopens, and applied when the MCPassingersAct tab inside
 * MPassingersAct reloads. The first test sets up three encountered accounts so that the filters
 * leave only hong: li differs from hong only in city, and gang has no university and no common
 * friend and is the only one with c_sex set. The second test starts from stored filters and checks
 * that the no-limit entries empty them.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.taldeza.util.NStorage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search filters: each choice kept under search_opt.* and shown on reopen; the passingers list reloads with them. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

	/** Waits for the shown choice dialog with that title and returns it. */
	private static AlertDialog dialog(int title) {
		// The title is matched too, so an earlier dialog still reported as the latest is not taken
		// for the new one.
		String want = app().getString(title);
		Screens.waitFor("dialog " + want, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& want.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void pick(int title, int item) {
		shadowOf(dialog(title)).clickOnItem(item);
		// settle lets the click's effects run before the next step: the new label, the stored
		// option, or a follow-up dialog such as the second city list.
		Screens.settle();
	}

	private static String text(MSearchAct s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	@Test
	public void choicesKeptAndPassingersReloadWithThem() {
		int me = loginAs("me");
		int hong = backend.addAccount("hong", "pw", "h@example.com", 0), gang = backend.addAccount("gang", "pw", "g@example.com", 0);
		int wang = backend.addAccount("wang", "pw", "w@example.com", 0), li = backend.addAccount("li", "pw", "l@example.com", 0);
		// The university dialog lists no-limit first, then the universities of me and the
		// encountered accounts. 清华大学 is shared by hong and li but appears once, giving the three
		// items asserted below.
		backend.setProfile(me, "univercity", "北京大学:2010:数学系");
		backend.setProfile(hong, "univercity", "清华大学:2011:物理系");
		backend.setProfile(hong, "c_city", "北京 海淀区");
		backend.setProfile(li, "univercity", "清华大学:2011:物理系");
		backend.setProfile(li, "c_city", "上海 浦东新区");
		backend.setProfile(gang, "c_sex", "1");
		backend.setProfile(wang, "c_name", "小王");
		// Mutual follows with wang make 小王 a common friend of me with hong and with li, but not
		// with gang.
		for (int x : new int[] { me, hong, li }) {
			backend.addFollow(x, wang);
			backend.addFollow(wang, x);
		}
		backend.addEncounter(me, hong, null);
		backend.addEncounter(me, gang, null);
		backend.addEncounter(me, li, null);
		// The host is built directly, and its current local activity is the list tab, which shows
		// all three encounters before any filter.
		ActivityController<MPassingersAct> host = Robolectric.buildActivity(MPassingersAct.class).setup().visible();
		MCPassingersAct tab = (MCPassingersAct) host.get().getLocalActivityManager().getCurrentActivity();
		assertEquals(3, PassingersTest.rows(tab).size());

		// The host is paused while the search screen is on top and resumed at the end; the final
		// row check relies on that resume reloading the list.
		PassingersTest.headerButton(tab, R.string.search).performClick();
		host.pause();
		MSearchAct search = next(MSearchAct.class);
		click(search, R.id.user_sex);
		// Item 1 of the sex dialog, which the reopened screen shows as 女.
		pick(R.string.sex_opt, 1);
		click(search, R.id.user_university);
		assertArrayEquals(new CharSequence[] { "大学不限", "北京大学", "清华大学" }, shadowOf(dialog(R.string.university_opt_1)).getItems());
		// Item 2 is 清华大学; its index is also stored, as search_opt.univercity_at "2".
		pick(R.string.university_opt_1, 2);
		click(search, R.id.user_cfriends);
		AlertDialog friends = dialog(R.string.friends_opt_1);
		// The friends dialog is multi-choice: checking 小王 does not apply it until the positive
		// button is clicked.
		assertArrayEquals(new CharSequence[] { "小王" }, shadowOf(friends).getItems());
		shadowOf(friends).clickOnItem(0);
		friends.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		click(search, R.id.user_city);
		// City takes two dialogs: item 1 of city_opt opens city_opt_1, and item 1 there completes
		// the city shown on reopen as 北京 海淀区.
		pick(R.string.city_opt, 1);
		pick(R.string.city_opt_1, 1);
		click(search, R.id.search_button);
		// The search button closes the screen instead of starting a result screen.
		assertTrue(search.isFinishing());

		// The reopened screen reads every label from the stored options; user_hi was never touched
		// and shows its no-limit text.
		MSearchAct again = launch(MSearchAct.class, new Intent(app(), MSearchAct.class));
		assertEquals("招呼不限|女|清华大学|小王|北京 海淀区", String.join("|", text(again, R.id.user_hi), text(again, R.id.user_sex),
				text(again, R.id.user_university), text(again, R.id.user_cfriends), text(again, R.id.user_city)));
		assertEquals("2", NStorage.getSP(app(), "search_opt.univercity_at"));

		host.resume();
		// Each row is the name and encounter count, then university(department) and the
		// common-friend count.
		assertEquals(List.of("hong|遇见过1次\n清华大学(物理系)|1个共同好友"), PassingersTest.rows(tab));
	}

	@Test
	public void noLimitChoicesClearFilters() {
		int me = loginAs("me"), wang = backend.addAccount("wang", "pw", "w@example.com", 0);
		backend.setProfile(wang, "c_name", "小王");
		backend.addFollow(me, wang);
		backend.addFollow(wang, me);
		// The options are stored before launch, so the screen opens with them.
		NStorage.setSP(app(), "search_opt.univercity", "清华大学");
		NStorage.setSP(app(), "search_opt.univercity_at", "1");
		NStorage.setSP(app(), "search_opt.cfriends", "小王");
		NStorage.setSP(app(), "search_opt.city", "北京 海淀区");
		MSearchAct search = launch(MSearchAct.class, new Intent(app(), MSearchAct.class));
		click(search, R.id.user_university);
		// Item 0 is the no-limit entry. For university it empties search_opt.univercity and resets
		// the index to 0; for city it clears search_opt.city without opening a second dialog.
		pick(R.string.university_opt_1, 0);
		click(search, R.id.user_city);
		pick(R.string.city_opt, 0);
		assertEquals("大学不限|城市不限", text(search, R.id.user_university) + "|" + text(search, R.id.user_city));
		assertEquals("|0|", NStorage.getSP(app(), "search_opt.univercity") + "|"
				+ NStorage.getSP(app(), "search_opt.univercity_at") + "|" + NStorage.getSP(app(), "search_opt.city"));
		click(search, R.id.user_cfriends);
		AlertDialog friends = dialog(R.string.friends_opt_1);
		// With 小王 stored, that item opens checked. Unchecking it clears the option and label at
		// once, with no positive button.
		assertTrue(friends.getListView().isItemChecked(0));
		shadowOf(friends).clickOnItem(0);
		assertEquals(app().getString(R.string.relation_nolimit), text(search, R.id.user_cfriends));
		assertEquals("", NStorage.getSP(app(), "search_opt.cfriends"));
	}
}
