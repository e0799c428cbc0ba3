package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;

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
