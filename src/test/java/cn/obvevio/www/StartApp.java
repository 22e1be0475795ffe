package cn.obvevio.www;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stub server on a free loopback port, the manifest's launcher
 * activity, and each screen the app moves on to, printed with its visible texts; a screenshot of
 * the last one is saved as target/start.png. Left out of the default test run; run by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = org.robolectric.RuntimeEnvironment.getApplication()
				.getPackageManager().getLaunchIntentForPackage("cn.obvevio.www");
		@SuppressWarnings("unchecked")
		Activity a = launch((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		show(a);
		while (!(a instanceof cn.obvevio.www.obvevio.DianJianBangMainActivity)) {
			a = follow(a);
			settle();
			show(a);
		}
		settle();
		show(a);
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getName());
		System.out.println("   " + texts(a.getWindow().getDecorView()));
	}
}
