package com.jallatix.android;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cydenia.BaseWebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;

/**
 * Built-in activity content, used when the external content class is not loaded. It takes the
 * activity's extras Bundle.
 */
class JallaTixActivityContent extends BaseWebViewActivity {
	/**
	 * The intent's type: "ad" shows the ad's landing page (lpg), "vad" plays its video (lpg), "baidu"
	 * shows the search for keyword. Any other type is BaseWebViewActivity's.
	 */
	private String mType;

	public JallaTixActivityContent(Bundle bundle) {
		super(bundle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mType = getIntent().getStringExtra("type");
		if (!"ad".equals(mType) && !"vad".equals(mType) && !"baidu".equals(mType)) {
			super.onCreate(savedInstanceState);
			return;
		}
		// Activity.onCreate, without BaseWebViewActivity's modes.
		invokeSuper(10, savedInstanceState);
		JallaTixActivity activity = (JallaTixActivity) getActivity();
		if ("vad".equals(mType)) {
			FrameLayout layout = new FrameLayout(activity);
			layout.setBackgroundColor(Color.BLACK);
			activity.video = new VideoView(activity);
			activity.video.setOnPreparedListener(activity.new PreparedListener());
			activity.video.setOnCompletionListener(activity.new CompletionListener());
			activity.video.setOnErrorListener(activity.new ErrorListener());
			layout.addView(activity.video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER));
			activity.countText = new TextView(activity);
			activity.countText.setTextColor(Color.WHITE);
			layout.addView(activity.countText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			setContentView(layout);
			// A new video has not failed yet.
			JallaTixActivity.setPlayError(false);
			JallaTixActivity.reportPlayState(activity, "1");
			return;
		}
		WebView page = new WebView(activity);
		page.getSettings().setJavaScriptEnabled(true);
		// The page's links open in the page.
		page.setWebViewClient(new WebViewClient());
		setContentView(page);
		if ("ad".equals(mType)) {
			page.loadUrl(getIntent().getStringExtra("lpg"));
		} else {
			try {
				page.loadUrl(JallaTixActivity.sSearchUrl + URLEncoder.encode(getIntent().getStringExtra("keyword"), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
	}

	/**
	 * The landing page's menu has the "download" item, which downloads its lpg.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!"ad".equals(mType)) {
			return super.onCreateOptionsMenu(menu);
		}
		menu.add("下载").setOnMenuItemClickListener(
				((JallaTixActivity) getActivity()).new ApkServiceMenuListener(getActivity(), getIntent().getStringExtra("lpg")));
		return true;
	}

	/**
	 * Back asks first while the video plays.
	 */
	@Override
	public void onBackPressed() {
		JallaTixActivity activity = (JallaTixActivity) getActivity();
		if ("vad".equals(mType) && !activity.playFinish) {
			new AlertDialog.Builder(activity).setMessage("视频还未播放完，确定退出吗？")
					.setPositiveButton("退出", new ExitClickListener(activity)).setNegativeButton("继续", null).show();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The video's countdown stops with the screen.
		Timer timer = ((JallaTixActivity) getActivity()).timer;
		if (timer != null) {
			timer.cancel();
		}
	}
}
