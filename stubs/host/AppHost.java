/*
 * Stand-in for the Android device's launcher and screen: the host program that starts this app.
 * Robolectric is the host here. This driver does the host's part and no more: it starts the backend
 * stand-in, launches SplashActivity as the launcher would, lets it go on to MainActivity, and for each
 * screen shown prints its visible texts and saves a PNG of it under target/screens/.
 * Run it with the README's start command (mvn -B -ntp test -Dtest=AppHost).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.MainActivity;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

	@Test
	public void launch() throws Exception {
		BackendServer.start();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		show(splash, "1-splash");
		// First run: the guide waits for the user; the host taps "jump" for the user.
		splash.findViewById(R.id.btnJump).performClick();
		Intent intent = null;
		// Unlike a device, nothing runs on its own: each round moves the main looper's clock 20 ms
		// and sleeps 10 ms for background threads, for up to 500 rounds.
		for (int i = 0; i < 500 && intent == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			intent = shadowOf(splash).getNextStartedActivity();
			Thread.sleep(10);
		}
		// Robolectric only records startActivity calls, so the host builds MainActivity from the
		// recorded intent itself, as the system would on a device.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		int[] tabs = { R.id.tabHome, R.id.tabSale, R.id.tabMy };
		String[] names = { "2-home", "3-shops", "4-mine" };
		for (int t = 0; t < tabs.length; t++) {
			main.findViewById(tabs[t]).performClick();
			settle(main);
			show(main, names[t]);
		}
	}

	/**
	 * Lets the app's background tasks finish and their results reach the screen; drawing each frame
	 * lets the pager's page scroll run as the device's screen would.
	 */
	private static void settle(Activity activity) throws InterruptedException {
		View root = activity.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			root.draw(new Canvas(frame));
			Thread.sleep(50);
		}
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder sb = new StringBuilder();
		texts(root, sb);
		System.out.println("[screen " + name + "] " + activity.getClass().getSimpleName() + ": " + sb);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[screen " + name + "] saved " + file.getPath());
	}

	private static void texts(View view, StringBuilder sb) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
