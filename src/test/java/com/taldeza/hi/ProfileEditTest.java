/*
 * Covers UProfileEditAct: field prompts that save each change to the server at once, refusals for
 * a blank name and while offline, the university picker chain with delete, and a photo taken from
 * the album and uploaded. open launches the screen with the caller tag in CONTENT_URL1 and waits
 * for the name field to fill. dialog returns the next shown dialog by comparing it with
 * lastDialog, and prompt taps a field, types the answer and confirms. Results are checked in the
 * backend's stored profile and by reopening the screen.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldeza.util.NAction;
import com.taldeza.widget.AsyncImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile edit (fields, universities, photo) kept by the server and shown again. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest extends AppTest {
	/**
	 * The dialog most recently returned by dialog(). JUnit makes a new instance for each test, so
	 * it starts out null in every test.
	 */
	private AlertDialog lastDialog;

	/** Opens the edit screen as the me tab ("2") or registration does, once initUser filled it. */
	private UProfileEditAct open(String from) {
		Intent intent = new Intent(app(), UProfileEditAct.class).putExtra("com.taldeza.hi.extra.CONTENT_URL1", from);
		UProfileEditAct edit = launch(UProfileEditAct.class, intent);
		// The form is filled after launch, so the screen counts as ready only once the name field
		// has text.
		Screens.waitFor("form filled", () -> text(edit, R.id.user_name).length() > 0);
		return edit;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next dialog the screen shows. */
	private AlertDialog dialog() {
		// Requiring a dialog other than the last one, and one that is showing, keeps a dialog
		// already handled from being returned twice.
		Screens.waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != lastDialog
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return lastDialog = ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Taps a field and answers its prompt. */
	private void prompt(Activity a, int id, String value) {
		click(a, id);
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.editText_prompt)).setText(value);
		ok(d);
	}

	@Test
	public void fieldEditsKeptAndShownOnReopening() throws Exception {
		int uid = loginAs("amy");
		UProfileEditAct edit = open("2");
		prompt(edit, R.id.user_sign, "你好");
		// Each field is saved as soon as its prompt is confirmed, and the reply shows
		// form_edit_profile_ok.
		toast(R.string.form_edit_profile_ok);
		prompt(edit, R.id.user_name, "艾米");
		// Renaming also updates the locally stored name that NAction.getUName reads, after the
		// reply arrives, so the test waits for it.
		Screens.waitFor("name stored", () -> NAction.getUName(app()).equals("艾米"));
		// On the server, the sign is kept under c_desciption and the name under c_name.
		assertEquals("你好", backend.profile(uid).getString("c_desciption"));
		assertEquals("艾米", backend.profile(uid).getString("c_name"));

		click(edit, R.id.submit_button);
		// Submitting from the me tab finishes the screen and sets the reload flag that the feed
		// checks when it resumes.
		assertTrue(edit.isFinishing());
		assertTrue(NAction.getReloadFlag(app()));
		UProfileEditAct again = open("2");
		assertEquals("你好", text(again, R.id.user_sign));
		assertEquals("艾米", text(again, R.id.user_name));
	}

	@Test
	public void refusedOrOfflineEditNotKept() throws Exception {
		int uid = loginAs("bo");
		UProfileEditAct edit = open("2");
		prompt(edit, R.id.user_name, " ");
		// A single space is refused: the toast is form_failed followed by the server's reason, and
		// the stored name stays the login name.
		assertEquals(app().getString(R.string.form_failed) + "名字不能为空", toast(R.string.form_failed));
		assertEquals("bo", NAction.getUName(app()));
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the edit is refused with user_edit_not_allow, and the server's
		// field stays null.
		shadowOf(cm).setActiveNetworkInfo(null);
		prompt(edit, R.id.user_sign, "离线");
		toast(R.string.user_edit_not_allow);
		assertTrue(backend.profile(uid).isNull("c_desciption"));
	}

	@Test
	public void universityAddedAndDeleted() throws Exception {
		int uid = loginAs("cy");
		// "first" opens the screen as registration does; submitting then leads to OWelcomeAct
		// instead of just finishing.
		UProfileEditAct edit = open("first");
		click(edit, R.id.user_university);
		shadowOf(dialog()).clickOnItem(1); // 上海
		shadowOf(dialog()).clickOnItem(2); // 同济大学
		// The third dialog asks for the year and the department.
		AlertDialog year = dialog();
		((EditText) year.findViewById(R.id.editText_prompt1)).setText("2008");
		((EditText) year.findViewById(R.id.editText_prompt2)).setText("建筑");
		ok(year);
		toast(R.string.form_edit_profile_ok);
		JSONArray univ = backend.profile(uid).getJSONArray("rr_member_universityinfo");
		assertEquals(1, univ.length());
		JSONObject u = univ.getJSONObject(0);
		// The server keeps name, year and department apart. The list row shows them in the order
		// name, department, year.
		assertEquals("同济大学 2008 建筑", u.getString("name") + " " + u.getString("year") + " " + u.getString("department"));
		ListView rows = edit.findViewById(R.id.univercity_queue);
		assertTrue(Screens.visibleText(rows).contains("同济大学 建筑 2008"));

		click(edit, R.id.submit_button);
		next(OWelcomeAct.class);

		UProfileEditAct again = open("first");
		ListView list = again.findViewById(R.id.univercity_queue);
		Screens.waitFor("row loaded", () -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		// Old toasts are cleared so the ok check below waits for the delete's reply.
		ShadowToast.reset();
		// Tapping a university row asks for confirmation, and confirming deletes it on the server.
		ok(dialog());
		Screens.waitFor("university deleted", () -> backend.profile(uid).optJSONArray("rr_member_universityinfo").length() == 0);
		toast(R.string.form_edit_profile_ok); // the reply, so that it can't arrive in the next test
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void photoFromAlbumUploadedAndShown() throws Exception {
		int uid = loginAs("dee");
		UProfileEditAct edit = open("2");
		click(edit, R.id.profileimage);
		shadowOf(dialog()).clickOnItem(0); // the album
		// Choosing the album starts a chooser for a result. Its wrapped pick intent names, in
		// EXTRA_OUTPUT, the file where the cropped image is to be written.
		ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the album's cropper writes the picked photo where the app asked
		ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
		// An OK result with an empty intent is enough: the image is read from the output file
		// named above, then uploaded.
		shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
		toast(R.string.form_edit_profile_ok);
		JSONObject me = backend.profile(uid);
		// The server stores the upload under its own address in c_photo1 and copies the same URL
		// into c_photo.
		assertTrue(me.getString("c_photo1").startsWith(backend.url()));
		assertEquals(me.getString("c_photo"), me.getString("c_photo1"));

		AsyncImageView photo = open("2").findViewById(R.id.profileimage);
		// The image loads asynchronously; a width of 37 shows that the uploaded 37×23 picture was
		// fetched back.
		Screens.waitFor("served photo shown", () -> {
			Drawable d = photo.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 37;
		});
		assertEquals(me.getString("c_photo1"), photo.getUrl());
	}
}
