package demo;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The example app: lists the SDK demos present. Each SDK adds its demo to DEMOS.
 */
public class DemoActivity extends Activity {

	/** One SDK demo: calls the SDK's public API as an app does and says what the calls returned. */
	public interface Demo {
		String name();

		String run(Activity activity) throws Exception;
	}

	public static final List<Demo> DEMOS = new ArrayList<Demo>();

	static {
		// each SDK's demo, one line each
		DEMOS.add(new CydeniaDemo());
		DEMOS.add(new ElrivoDemo());
		DEMOS.add(new GalribexDemo());
		DEMOS.add(new JalvedexDemo());
		DEMOS.add(new JallatixDemo());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// a light theme, so that the SDKs' views that take the theme's text colour stay readable on the white page
		setTheme(android.R.style.Theme_Holo_Light);
		super.onCreate(savedInstanceState);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		list.addView(line("SDK demos", 22));
		for (Demo demo : DEMOS) {
			list.addView(line(demo.name(), 16));
		}
		if (DEMOS.isEmpty()) {
			list.addView(line("(none yet)", 16));
		}
		setContentView(list);
	}

	private TextView line(String text, int size) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextSize(size);
		view.setTextColor(Color.BLACK);
		view.setPadding(16, 8, 16, 8);
		return view;
	}
}
