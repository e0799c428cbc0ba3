package standin.cydenia;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the web engine's drawing of a WebView, which Robolectric leaves out (its WebView never takes
 * its frame, is not laid out again for new layout params, and draws nothing). With this shadow a WebView takes
 * the frame its parent gives, is laid out again for new layout params, fills it with its background colour and
 * draws the views it holds (a floating web view's toolbar, close button and progress bar); pages are still not rendered. The example registers it (as the jallatix AdCore, which
 * extends it) to take its screenshots, and a test that looks at where those views are drawn.
 */
@Implements(WebView.class)
public class DrawnWebView extends ShadowWebView {

    @RealObject
    private WebView realView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewFrame.class, realView).setFrame(left, top, right, bottom);
    }

    @Implementation
    protected void setLayoutParams(ViewGroup.LayoutParams params) {
        reflector(ViewFrame.class, realView).setLayoutParams(params);
    }

    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(getBackgroundColor());
        reflector(GroupDraw.class, realView).dispatchDraw(canvas);
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);

        @Direct
        void setLayoutParams(ViewGroup.LayoutParams params);
    }

    @ForType(ViewGroup.class)
    interface GroupDraw {
        @Direct
        void dispatchDraw(Canvas canvas);
    }
}
