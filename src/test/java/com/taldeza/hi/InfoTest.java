/*
 * Exercises the info functions of the logged-in MHomeAct: the update check, both automatic when
 * the last check is old and by hand from the quick action or the options menu, the ChkUpdateSrv
 * download that ends in a notification, and the about, feedback and share screens. home logs in
 * and opens the home screen, quickAction clicks an action in the info popup, and dialogSaying
 * waits for an alert whose message starts with a given string. The downloaded file is compared
 * byte for byte with the file the backend serves.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldeza.util.FileHelper;
import com.taldeza.util.NStorage;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Update check (automatic and by hand) with download, about, feedback, share. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest extends AppTest {

	/**
	 * Logging in first makes MHomeAct show its tabs and action bar, not the login form.
	 */
	private MHomeAct home() {
		loginAs("ivy");
		return launch(MHomeAct.class, new Intent(app(), MHomeAct.class));
	}

	/** Opens the info item's quick action bar and clicks the action at position. */
	private static void quickAction(MHomeAct home, int position) {
		// Item 1 of the second action bar opens a popup whose first child holds the actions in
		// order: 0 update check, 1 about, 2 feedback.
		home.getActionBar_2().getItem(1).getItemView().performClick();
		ViewGroup bar = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) bar.getChildAt(0)).getChildAt(position).performClick();
	}

	private static AlertDialog dialogSaying(int text) {
		String want = app().getString(text);
		// Only the start of the message is compared, so text after the resource string doesn't
		// matter. A null check guards the time before any dialog has been shown.
		Screens.waitFor("dialog " + want, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(want));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the notification with id 0 is read, so the done and failed states must both be
		// posted under that id to be seen.
		return shadowOf(nm).getNotification(0);
	}

	@Test
	public void newerVersionDownloadsToDoneNotification() throws Exception {
		// External storage is reported as mounted before the download runs, because the file is
		// expected under FileHelper's tmp base path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With version 2 on the server, the automatic check finds an update and shows the found
		// dialog.
		backend.setVersion(2);
		home(); // the last check is more than 6 hours old: MHomeAct checks by itself
		// Clears services started during launch, so the next started service is the one that the
		// dialog's positive button starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		dialogSaying(R.string.up_soft_state_found).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor("service start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ChkUpdateSrv.class.getName(), start.getComponent().getClassName());
		// Robolectric records the start request but doesn't run the service, so the service is
		// built and started here with the recorded intent.
		ChkUpdateSrv srv = Robolectric.buildService(ChkUpdateSrv.class, start).create().startCommand(0, 1).get();
		String done = app().getString(R.string.up_soft_done);
		Screens.waitFor("done notification", () -> done.equals(shadowOf(notification()).getContentText()));

		// The done notification's intent opens the installer: ACTION_VIEW with the package-archive
		// type on the app-named .apk in the tmp folder.
		Intent install = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(FileHelper.getBasePath("tmp"), app().getString(R.string.app_name) + ".apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		byte[] served = new URL(backend.url() + "files/passinger.apk").openStream().readAllBytes();
		assertArrayEquals(served, java.nio.file.Files.readAllBytes(apk.toPath()));
		assertTrue(shadowOf(srv).isStoppedBySelf());
	}

	@Test
	public void failedDownloadSaysSo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The service takes the app name resource in CONTENT_URL1 and the download address in
		// CONTENT_URL2. The address names a file the backend lacks, so the download fails.
		Intent start = new Intent(app(), ChkUpdateSrv.class).putExtra("com.taldeza.hi.extra.CONTENT_URL1", R.string.app_name)
				.putExtra("com.taldeza.hi.extra.CONTENT_URL2", backend.url() + "files/missing.apk");
		ChkUpdateSrv srv = Robolectric.buildService(ChkUpdateSrv.class, start).create().startCommand(0, 1).get();
		String failed = app().getString(R.string.up_soft_failed);
		Screens.waitFor("failed notification", () -> failed.equals(shadowOf(notification()).getContentText()));
		assertTrue(shadowOf(srv).isStoppedBySelf());
	}

	@Test
	public void sameVersionIsReportedOnlyOnACheckByHand() {
		MHomeAct home = home();
		// A stored check time means the automatic check has run. After settling, no dialog may
		// show, because the server has the same version.
		Screens.waitFor("automatic check", () -> !NStorage.getSP(app(), "app_opt.update_check_time").equals(""));
		Screens.settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		quickAction(home, 0);
		AlertDialog first = dialogSaying(R.string.up_soft_state_no_found);
		// Menu.FIRST is the options menu's update item. The wait requires a new dialog object, so
		// the first one's message can't satisfy it.
		shadowOf(home).clickMenuItem(Menu.FIRST); // the options menu's update item
		Screens.waitFor("second dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
		dialogSaying(R.string.up_soft_state_no_found);
	}

	@Test
	public void aboutShowsTextWithLinks() {
		quickAction(home(), 1);
		OAboutAct about = next(OAboutAct.class);
		TextView text = about.findViewById(R.id.about);
		assertTrue(Screens.visibleText(about.getWindow().getDecorView()).contains(app().getString(R.string.about_content)));
		// The about text must carry a link, and the first URL span must point at this address.
		assertEquals("http://passinger.example/", text.getUrls()[0].getURL());
	}

	@Test
	public void feedbackIsStored() {
		quickAction(home(), 2);
		OFeedBackAct feedback = next(OFeedBackAct.class);
		// Submitting with empty content is refused with the form_input toast.
		click(feedback, R.id.submit_button);
		toast(R.string.form_input);
		// Leading and trailing spaces are dropped before storing, as the expected list shows.
		type(feedback, R.id.content, "  希望能加上夜间模式 ");
		click(feedback, R.id.submit_button);
		toast(R.string.form_feedback_ok);
		assertEquals("[希望能加上夜间模式]", backend.feedback().toString());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void shareOffersTheAppText() {
		MHomeAct home = home();
		// Menu.FIRST + 2 is share. It starts a chooser that wraps an ACTION_SEND intent carrying
		// the using_passingers text.
		shadowOf(home).clickMenuItem(Menu.FIRST + 2);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app().getString(R.string.using_passingers), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
