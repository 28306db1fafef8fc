/*
 * Robolectric tests that drive the register screen's dialog through its buttons. AsyncTask work is
 * held on a paused executor, and a local HTTP register server is started for each test. Each test
 * then checks the dialog, the alerts, the stored login row, the uid file and which activity starts
 * next.
 */
package uk.co.elvinia.hundredtaps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import library.DatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import api.RegisterApi;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	RegisterApi api;
	/**
	 * Tasks queued here run only when runAll is called, so every click decides exactly when the
	 * network work happens.
	 */
	PausedExecutorService background = new PausedExecutorService();
	RegisterActivity activity;
	RegisterActivity.CustomDialog dialog;
	File hash;

	@Before
	public void start() throws Exception {
		// The server must exist before the activity does, because its constructor sets the
		// hundredtaps.api property that UserFunctions reads when it is built.
		api = new RegisterApi();
		// The executor must be swapped before setup, so tasks the activity starts while it is
		// created are captured too.
		ShadowPausedAsyncTask.overrideExecutor(background);
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(RegisterActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		dialog = activity.customDialog;
		hash = new File(activity.getFilesDir(), "hashnew.txt");
	}

	@After
	public void stop() {
		api.stop();
	}

	/**
	 * Background tasks run first and the main looper is idled after them, so results posted back
	 * to the UI thread are handled before the test asserts.
	 */
	void click(View button, String username) {
		dialog.username.setText(username);
		button.performClick();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String next() {
		// If no activity was started this fails with a NullPointerException.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void startShowsNewUserDialog() {
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		assertNotNull(activity.tf);
		assertSame(activity.tf, dialog.title.getTypeface());
	}

	@Test
	public void emptyUsernameShowsError() {
		click(dialog.viewLeaderboard, "");
		assertEquals(View.VISIBLE, dialog.errorMessage.getVisibility());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void offlineShowsRetryAlert() {
		// A null active network makes ConnectionDetector report offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(dialog.viewLeaderboard, "alice");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet Connection", shadowOf(alert).getTitle());
		assertEquals(R.drawable.fail, shadowOf(alert).getIconId());
		// Retrying while still offline must show a fresh alert. An empty users map proves that no
		// request ever reached the server.
		click(alert.getButton(AlertDialog.BUTTON_POSITIVE), "alice");
		assertNotSame(alert, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(api.users.isEmpty());
	}

	@Test
	public void notNowStartsMainActivity() {
		// The username is left empty on purpose: not now must go ahead without checking it.
		click(dialog.notNow, "");
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), next());
	}

	@Test
	public void registerStoresUserAndOpensLeaderboard() throws Exception {
		// A leftover row. The count of 1 below proves that registration replaces old logins
		// instead of adding to them.
		new DatabaseHandler(activity).addUser("old", "old", "old-uid", "2020");
		click(dialog.viewLeaderboard, "alice");
		assertNotEquals("alice122", activity.password);
		String uid = api.users.get("alice");
		Cursor c = new DatabaseHandler(activity).getReadableDatabase().rawQuery("SELECT name, uid FROM login", null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getCount());
		// The name and uid are joined into one string, so both are checked against the uid the
		// server made for alice.
		assertEquals("alice" + uid, c.getString(0) + c.getString(1));
		// The file must hold exactly the uid, with nothing before or after it.
		assertEquals(uid, new String(Files.readAllBytes(hash.toPath())));
		assertTrue(activity.isFinishing());
		assertEquals(Leaderboard.class.getName(), next());
	}

	@Test
	public void refusedOrUnreachableApiStaysOnRegister() {
		// Taking alice in advance makes the server reply with success 0, so the dialog stays open.
		api.users.put("alice", "taken");
		click(dialog.viewLeaderboard, "alice");
		assertTrue(dialog.isShowing());
		// With the server stopped the request fails. The last checks show that neither a refusal
		// nor an unreachable server writes the uid file, finishes the activity or starts another
		// one.
		api.stop();
		click(dialog.viewLeaderboard, "bob");
		assertFalse(hash.exists());
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
