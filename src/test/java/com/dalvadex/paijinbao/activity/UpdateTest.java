/*
 * Checks the update offer from two entry points against BackendServer, whose state's
 * setLatestVersion raises the version the app is told about. At start, a newer version makes the
 * splash pass isUpdate 1 to MainActivity, which then shows a CustomDialog with the release note.
 * Accepting the dialog starts UpdateService, and running that service in Robolectric downloads the
 * package and starts an install intent. From the Mine tab's check row the same dialog appears only
 * once a newer version is set; before that a toast reports the current version. affirmUpdate is
 * the shared dialog step for both paths.
 */
package com.dalvadex.paijinbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalvadex.paijinbao.AppTest;
import com.dalvadex.paijinbao.activity.setting.UpdateService;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.tools.SPTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The version check: the offer at start and the Mine tab's 检查更新; 立即更新 downloads through UpdateService. */
public class UpdateTest extends AppTest {

	@Test
	public void offerAtStartDownloadsTheNewVersion() throws Exception {
		// The latest version is raised before the splash is built, so the start-up check sees
		// version 2 as newer and offers it.
		BackendServer.start().state().setLatestVersion(2, "2.0", "新增红包功能");
		Application app = RuntimeEnvironment.getApplication();
		SPTools.put(app, SplashActivity.GUIDE, 1);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		waitFor("the version check", () -> shadowOf(splash).peekNextStartedActivity() != null);
		// isUpdate 1 is the flag MainActivity receives to show the offer; the test without a newer
		// version sees 0 here.
		assertEquals(1, shadowOf(splash).peekNextStartedActivity().getIntExtra("isUpdate", -1));
		next(splash, MainActivity.class);

		Intent update = affirmUpdate("新增红包功能");
		assertEquals("http://127.0.0.1:8642/download/app.apk", update.getStringExtra("url"));
		// The service is built with the exact intent the dialog started, so it gets the download
		// URL checked above; startCommand with flags 0 and start id 1 runs the download.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		// The install intent is recorded on the application's shadow, not the splash's, so that is
		// where the test polls for it.
		waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file at the intent's data path is read back to prove that the bytes served by the
		// backend's download URL were saved and handed to the installer.
		String apk = new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8);
		assertTrue(apk, apk.startsWith("PK stand-in apk"));
	}

	@Test
	public void mineTabChecksForUpdate() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MessageTest.mine(main).findViewById(R.id.rlCheckNew).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The backend's default latest version is not newer than the app, so the first tap only
		// produces the up-to-date toast and no dialog.
		waitFor("the latest-version message", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// Raising the version to 3 between taps makes the same row now lead to the update dialog
		// with this release note.
		BackendServer.start().state().setLatestVersion(3, "3.0", "优化支付流程");
		MessageTest.mine(main).findViewById(R.id.rlCheckNew).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent update = affirmUpdate("优化支付流程");
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
	}

	/** Waits for the update dialog, checks its content and taps the update button; returns the started service's intent. */
	private static Intent affirmUpdate(String content) {
		// Requiring a showing CustomDialog skips any other dialog that ShadowDialog still records
		// as the latest.
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(content, ((TextView) dialog.findViewById(R.id.tvUpdContent)).getText().toString());
		TextView affirm = (TextView) dialog.findViewById(R.id.btnAffirm);
		affirm.performClick();
		// Tapping the update button must also dismiss the dialog before the service intent is
		// read.
		assertTrue(!dialog.isShowing());
		// getNextStartedService consumes the intent, so each call to this helper sees only the
		// service started by its own tap.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}
}
