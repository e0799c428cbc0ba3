package demo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import standin.jallatix.AdCore;

/**
 * Starts the example app under Robolectric, the Android host here: runs each demo, prints what it returned
 * and writes a PNG of the screen to target/. Started by `mvn -q -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AdCore.class)
public class ExampleLauncher {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
		System.out.println("example app started: " + DemoActivity.DEMOS.size() + " SDK demo(s)");
		for (DemoActivity.Demo demo : DemoActivity.DEMOS) {
			System.out.println("[" + demo.name() + "] " + demo.run(activity));
		}
		System.out.println("screen: " + savePng(activity, "example"));
	}

	/** Draws the activity's window into target/<name>.png. */
	public static String savePng(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}
}
