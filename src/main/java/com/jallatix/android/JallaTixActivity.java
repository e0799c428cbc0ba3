package com.jallatix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

public class JallaTixActivity extends AsauBaseActivity
{
  @Override
  public Object initContent(Bundle extras)
  {
    Object instance;
    // When the loader configuration allows it, the content class is loaded by name through a
    // one-Bundle constructor. Any failure on that path falls back to the built-in
    // JallaTixActivityContent, so content is always created.
    if (AsauLoadConfiguer.getInstance(this).canLoad())
      try
      {
        instance = AsauClass.getInstance(this).getExternalClass("com.jallatix.android.JallaTixActivityContent").newInstance(
          new Class[] { Bundle.class }, new Object[] { extras });
      }
      catch (Exception e)
      {
        instance = new JallaTixActivityContent(extras);
      }
    else {
      instance = new JallaTixActivityContent(extras);
    }
    return instance;
  }

  /**
   * The address of the search JallaTixBaiduBar starts: the keyword is appended to it, URL-encoded.
   */
  static String sSearchUrl;

  public static void setSearchUrl(String url)
  {
    sSearchUrl = url;
  }

  // The video ad's screen (type "vad"), which JallaTixActivityContent builds. Each second the timer's
  // RefreshTask posts updateRunnable, the countdown, to handler.
  Handler handler = new Handler();
  Runnable updateRunnable = new CountdownUpdater(this);
  VideoView video;
  TextView countText;
  Timer timer;
  String playState;
  boolean dialogShowing;
  boolean playFinish;
  private static boolean playError;

  static TextView getCountTextView(JallaTixActivity activity)
  {
    return activity.countText;
  }

  /**
   * The seconds of the video left to play.
   */
  static int getCountdown(JallaTixActivity activity)
  {
    return Math.max(0, activity.video.getDuration() - activity.video.getCurrentPosition()) / 1000;
  }

  static VideoView getVideo(JallaTixActivity activity)
  {
    return activity.video;
  }

  static String getPlayState(JallaTixActivity activity)
  {
    return activity.playState;
  }

  static void setDialogShowing(JallaTixActivity activity, boolean showing)
  {
    activity.dialogShowing = showing;
  }

  static void setPlayError(boolean error)
  {
    playError = error;
  }

  static void setPlayFinish(JallaTixActivity activity, boolean finish)
  {
    activity.playFinish = finish;
  }

  static Timer getTimer(JallaTixActivity activity)
  {
    return activity.timer;
  }

  /**
   * The video's play state: "1" plays the video (lpg) from the start, with the countdown; "2", the
   * end, stops the countdown. After an error the retry dialog is shown instead, once, and retrying
   * reports the last state again.
   */
  static void reportPlayState(JallaTixActivity activity, String state)
  {
    if (playError) {
      if (!activity.dialogShowing) {
        activity.dialogShowing = true;
        new AlertDialog.Builder(activity).setMessage("视频播放失败")
          .setPositiveButton("重试", new RetryClickListener(activity))
          .setNegativeButton("退出", new ExitClickListener(activity))
          .setOnCancelListener(new RetryCancelListener(activity)).show();
      }
      return;
    }
    activity.playState = state;
    if ("1".equals(state)) {
      activity.playFinish = false;
      activity.video.setVideoURI(Uri.parse(activity.getIntent().getStringExtra("lpg")));
      activity.video.start();
      activity.timer = new Timer();
      activity.timer.schedule(activity.new RefreshTask(), 0, 1000);
    } else {
      activity.timer.cancel();
    }
  }

  final class ApkServiceMenuListener
    implements MenuItem.OnMenuItemClickListener
  {
    private final Activity activity;
    private final String lpg;

    public ApkServiceMenuListener(Activity activity, String lpg)
    {
      this.activity = activity;
      this.lpg = lpg;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
      try {
        Intent service = new Intent(this.activity, JallaTixApkService.class);
        Bundle data = new Bundle();
        // Asks JallaTixApkService for action 5 with the lpg value, packed under "ExtraData". True
        // is returned even when starting the service threw, so the click always counts as handled.
        data.putInt("action", 5);
        data.putString("lpg", this.lpg);
        service.putExtra("ExtraData", data);
        this.activity.startService(service);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return true;
    }
  }

  final class CompletionListener
    implements MediaPlayer.OnCompletionListener
  {
    private JallaTixActivity owner = JallaTixActivity.this;

    @Override
    public final void onCompletion(MediaPlayer mp) {
      // Normal completion reports play state "2", clears the error flag and marks playback
      // finished.
      JallaTixActivity.reportPlayState(this.owner, "2");
      JallaTixActivity.setPlayError(false);
      JallaTixActivity.setPlayFinish(this.owner, true);
    }
  }

  final class ErrorListener
    implements MediaPlayer.OnErrorListener
  {
    private JallaTixActivity owner = JallaTixActivity.this;

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
      // Marks playback finished with an error and stops the refresh timer if one exists. Returning
      // false makes MediaPlayer also call its completion listener.
      JallaTixActivity.setPlayError(true);
      JallaTixActivity.setPlayFinish(this.owner, true);

      if (JallaTixActivity.getTimer(this.owner) != null) {
        JallaTixActivity.getTimer(this.owner).cancel();
      }
      return false;
    }
  }

  final class PreparedListener
    implements MediaPlayer.OnPreparedListener
  {
    @Override
    public final void onPrepared(MediaPlayer mp)
    {
    }
  }

  final class RefreshTask extends TimerTask
  {
    private JallaTixActivity owner;

    private RefreshTask()
    {
      super();
      this.owner = JallaTixActivity.this; }

    @Override
    public final void run() {
      // TimerTask runs on the timer's thread. Posting hands updateRunnable to the handler's thread
      // so it can touch views.
      this.owner.handler.post(this.owner.updateRunnable);
    }
  }
}
