package standin.jallatix;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * What a device's ViewAnimator does and Robolectric's shadow of it leaves out: the in and out animations with
 * which it shows another child. Registered in place of that shadow, this one lets the platform's own
 * ViewAnimator run, as the word banner's ViewSwitcher runs on a device.
 */
@Implements(ViewAnimator.class)
public class AnimatedViewAnimator extends ShadowViewGroup {
}
