package com.jalvedex.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The install referrer, broadcast as the store does once the app is installed. */
@RunWith(RobolectricTestRunner.class)
public class PPYReferralReceiverTest {
  @Test
  public void theReferralBroadcastIsReadBackByTheGetters() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
        .putExtra("referrer", "utm_source=friends&utm_medium=sms"));
    ShadowLooper.idleMainLooper();
    assertEquals("utm_source=friends&utm_medium=sms", PPYReferralReceiver.getReferrer(app));
    assertEquals("sms", PPYReferralReceiver.getReferrerValue(app, "utm_medium", "none"));
    assertEquals("none", PPYReferralReceiver.getReferrerValue(app, "utm_term", "none"));
    assertEquals("friends", PPYReferralReceiver.getReferrals(app).get("utm_source"));
    assertEquals("friends", PPYReferralReceiver.getReferralJSON(app).getString("utm_source"));
  }
}
