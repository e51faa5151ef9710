/*
 * Tests the chat screen between two accounts that share one app. The stored user is switched with
 * use() between opening screens, so each screen is opened while its viewer is the stored user.
 * chatWith registers the MChatSrv bind target once per test and keeps every activity controller,
 * so closeScreens can take them all down before destroying the service. The service is created
 * only when a test wants polling to begin, which fixes the moment messages reach other screens.
 * The voice tests read the activity's recorder and player fields by reflection and drive them
 * through Robolectric's media shadows.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.taldeza.item.ChatInItem;
import com.taldeza.item.ChatItem;
import com.taldeza.item.ChatOutItem;
import com.taldeza.util.FileHelper;
import com.taldeza.util.NStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Chat: history pages, text and voice messages, new messages through MChatSrv. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {
	/**
	 * Stays null until the first chatWith, so a test that opens no chat neither registers nor
	 * destroys it.
	 */
	private ServiceController<MChatSrv> srv;
	private final List<ActivityController<MChatAct>> screens = new ArrayList<>();

	private MChatAct chatWith(int uid) {
		// This action is the fully qualified name, unlike the short forms used for the home and
		// feed services.
		if (srv == null)
			srv = bindable("com.taldeza.hi.MChatSrv", MChatSrv.class);
		// The partner's uid is passed as a string extra.
		Intent intent = new Intent(app(), MChatAct.class).putExtra("com.taldeza.hi.extra.CONTENT_URL1", String.valueOf(uid));
		screens.add(Robolectric.buildActivity(MChatAct.class, intent).setup().visible());
		// The controller just added is the last one in the list.
		return screens.get(screens.size() - 1).get();
	}

	/** The app's stored user becomes this account. */
	private void use(int uid) {
		NStorage.setSP(app(), "user.uid", String.valueOf(uid));
		NStorage.setSP(app(), "user.token", backend.token(uid));
	}

	/** Leaving the screens unbinds and unregisters them; the service stops polling. */
	@After
	public void closeScreens() {
		// pause, stop and destroy run the teardown in the order a real exit would.
		for (ActivityController<MChatAct> c : screens)
			c.pause().stop().destroy();
		if (srv != null)
			srv.destroy();
	}

	private static String text(MChatAct chat, int id) {
		return ((TextView) chat.findViewById(id)).getText().toString();
	}

	private static ListView rows(MChatAct chat) {
		return chat.findViewById(R.id.chat_queue);
	}

	private static ChatItem row(MChatAct chat, int i) {
		return (ChatItem) rows(chat).getAdapter().getItem(i);
	}

	private static int count(MChatAct chat) {
		return rows(chat).getAdapter().getCount();
	}

	private static ChatItem last(MChatAct chat) {
		// The list shows the oldest message at the top, so count - 1 is the newest.
		return row(chat, count(chat) - 1);
	}

	@Test
	public void conversationBetweenTwoAccounts() {
		int alice = loginAs("alice");
		backend.setProfile(alice, "c_name", "爱丽丝");
		backend.setProfile(alice, "description", "爱跑步");
		// Logging in as bob after alice leaves bob as the stored user, so the first screen is
		// bob's.
		int bob = loginAs("bob");
		// The first account sends and the second receives: later this message shows up on alice's
		// screen as incoming.
		backend.addMessage(bob, alice, "在吗");
		MChatAct bobs = chatWith(alice);
		Screens.waitFor("header", () -> text(bobs, R.id.profilescreenname).equals("爱丽丝"));
		assertEquals("爱跑步", text(bobs, R.id.user_sign));

		// Switching the stored user before the second screen makes that screen alice's view of the
		// same conversation.
		use(alice);
		MChatAct alices = chatWith(bob);
		Screens.waitFor("first page", () -> count(alices) == 1);
		// bob has no description set, so alice's header falls back to the no_sign string.
		Screens.waitFor("no sign", () -> text(alices, R.id.user_sign).equals(alices.getString(R.string.no_sign)));
		assertTrue(last(alices) instanceof ChatInItem);
		type(alices, R.id.chat_input, "你好");
		click(alices, R.id.chat_send);
		// The sent message appears at once as an outgoing row and the input is cleared, before any
		// server round.
		assertTrue(last(alices) instanceof ChatOutItem);
		assertEquals("你好", last(alices).text);
		assertEquals("", text(alices, R.id.chat_input));

		// the service's polling rounds tell both screens; bob's appends what alice sent him
		srv.create();
		// bob's screen holds his first message plus the new one. alice's count stays 2, so polling
		// does not add her own sent message again.
		Screens.waitFor("alice's message on bob's screen", () -> count(bobs) == 2 && last(bobs).text.equals("你好"));
		assertTrue(last(bobs) instanceof ChatInItem);
		assertEquals(2, count(alices));
	}

	@Test
	public void historyPagesLoadAtTheTop() {
		int bob = loginAs("bob");
		int alice = loginAs("alice");
		// Odd i go from bob to alice and even i from alice to bob, so m1 to m25 alternate
		// direction.
		for (int i = 1; i <= 25; i++)
			backend.addMessage(i % 2 == 0 ? alice : bob, i % 2 == 0 ? bob : alice, "m" + i);
		MChatAct chat = chatWith(bob);
		// Pages hold ten messages with the newest at the bottom, so the first page is m16 to m25.
		Screens.waitFor("first page", () -> count(chat) == 10);
		assertEquals("m16", row(chat, 0).text);
		assertEquals("m25", last(chat).text);
		toTop(chat);
		Screens.waitFor("second page", () -> count(chat) == 20);
		// Each pull at the top puts older messages in front of the list: first m6 to m15, then the
		// last five, m1 to m5, for 25 in all.
		assertEquals("m6", row(chat, 0).text);
		toTop(chat);
		Screens.waitFor("last page", () -> count(chat) == 25);
		assertEquals("m1", row(chat, 0).text);
		assertEquals("m25", last(chat).text);
		// A pull with nothing older left must neither load nor duplicate anything.
		toTop(chat);
		Screens.settle();
		assertEquals(25, count(chat));
	}

	/** Listing a conversation counts all of its messages to me as read: only newer ones arrive as new. */
	@Test
	public void olderUnreadNotRepeatedAsNew() {
		int bob = loginAs("bob");
		int alice = loginAs("alice");
		for (int i = 1; i <= 13; i++)
			backend.addMessage(i % 2 == 0 ? alice : bob, i % 2 == 0 ? bob : alice, "m" + i);
		MChatAct chat = chatWith(bob);
		// With 13 messages, the first page is m4 to m13.
		Screens.waitFor("first page", () -> count(chat) == 10);
		// Polling starts only after the first page has loaded, so the unread messages already
		// listed are the ones that must not arrive again.
		srv.create();
		backend.addMessage(bob, alice, "new");
		Screens.waitFor("new message", () -> last(chat).text.equals("new"));
		// 11 is the ten listed messages plus the new one, and m4 still heads the list, so nothing
		// older was added.
		assertEquals(11, count(chat));
		assertEquals("m4", row(chat, 0).text);
	}

	@Test
	public void voiceMessageRecordedSentAndPlayed() throws Exception {
		int alice = loginAs("alice");
		int bob = loginAs("bob");
		MChatAct bobs = chatWith(alice);
		use(alice);
		MChatAct alices = chatWith(bob);
		Screens.settle();

		// a long press on the mic records into the voicemsg folder; the recorder writes the sound
		View mic = alices.findViewById(R.id.voiceim_button);
		touch(mic, MotionEvent.ACTION_DOWN);
		// Idling past the long-press timeout fires the long press while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		toast(R.string.im_record_start);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(alices, "mMediaRecorder01"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		File file = new File(recorder.getOutputPath());
		assertEquals(FileHelper.getBasePath("voicemsg"), file.getParentFile());
		// The test writes the recorded file's bytes itself; the same bytes are compared later
		// after the download.
		byte[] sound = "#!AMR\n voice".getBytes("UTF-8");
		Files.write(file.toPath(), sound);
		// letting go stops it
		touch(mic, MotionEvent.ACTION_UP);
		toast(R.string.im_record_stop);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		// After stopping, the input shows the record_sound string, while the sent row's tag holds
		// the file path.
		assertEquals(alices.getString(R.string.record_sound), text(alices, R.id.chat_input));

		click(alices, R.id.chat_send);
		assertTrue(last(alices) instanceof ChatOutItem);
		assertEquals(file.getPath(), last(alices).getTag());

		// bob's screen gets it as a voice row with the URL the stand-in serves
		srv.create();
		Screens.waitFor("voice on bob's screen", () -> count(bobs) == 1);
		String url = (String) last(bobs).getTag();
		// The received row's tag is a URL under the backend's files/ path, and downloading it
		// returns exactly the bytes written.
		assertTrue(url, url.startsWith(backend.url() + "files/"));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(sound, in.readAllBytes());
		}

		// tapping it plays it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Position 0 is bob's only row, the received voice message.
		shadowOf(rows(bobs)).performItemClick(0);
		ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(bobs, "mMediaPlayer"));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(DataSource.toDataSource(url), player.getDataSource());

		// one the player can't read shows the error
		ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("unsupported"));
		shadowOf(rows(alices)).performItemClick(count(alices) - 1);
		toast(R.string.play_voice_exception);
	}

	/** A recorder whose start fails, as when the microphone is busy. */
	@Implements(MediaRecorder.class)
	public static class BusyRecorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void start() {
			// Every start throws IllegalStateException, which MediaRecorder.start itself can
			// throw.
			throw new IllegalStateException("start failed");
		}
	}

	@Test
	@Config(shadows = BusyRecorder.class)
	public void busyMicrophoneRecordsNothing() {
		loginAs("alice");
		// The partner account is created without logging in, so alice stays the stored user.
		MChatAct chat = chatWith(backend.addAccount("bob", "pw", "bob@example.com", 0));
		View mic = chat.findViewById(R.id.voiceim_button);
		touch(mic, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(mic, MotionEvent.ACTION_UP);
		// The failed start ends in the im_record_act_intro toast, and nothing is put into the
		// input.
		toast(R.string.im_record_act_intro);
		assertEquals("", text(chat, R.id.chat_input));
	}

	/** Scrolled to the top, a finger pulls the list down and lets go. */
	private static void toTop(MChatAct chat) {
		// Selecting row 0 first puts the list at its top, so the 150-pixel downward drag pulls
		// past the start.
		rows(chat).setSelection(0);
		drag(rows(chat), 150);
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Each call builds a single event at the view's centre with its own down time.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}
}
