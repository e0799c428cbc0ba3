// Stand-in for what a device gives an ActivityGroup such as the hub (EntryActivity). On Android 15
// a device's ActivityThread asks its package manager for the SDK sandbox's package when a group
// starts a child activity, which Robolectric's package manager cannot answer: the platform flag for
// SDK-sandbox activities is turned off here, as on the platform before it. And a device's child
// activity knows its group from getParent(), which Robolectric answers from its own record: that
// record is filled from the activity before it is created.
package standin.jalvedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class ActivityGroups {
  public static void allowChildActivities() {
    FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
    flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
    ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      public void onActivityPreCreated(Activity activity, Bundle state) {
        Activity parent = ReflectionHelpers.getField(activity, "mParent");
        if (parent != null) shadowOf(activity).setParent(parent);
      }

      public void onActivityCreated(Activity activity, Bundle state) {
      }

      public void onActivityStarted(Activity activity) {
      }

      public void onActivityResumed(Activity activity) {
      }

      public void onActivityPaused(Activity activity) {
      }

      public void onActivityStopped(Activity activity) {
      }

      public void onActivitySaveInstanceState(Activity activity, Bundle state) {
      }

      public void onActivityDestroyed(Activity activity) {
      }
    });
  }
}
