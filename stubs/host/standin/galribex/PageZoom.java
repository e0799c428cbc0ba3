package standin.galribex;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the web engine's zoom, which Robolectric's WebView leaves out (its zoomOut does nothing): a
 * shadow under which a WebView's page has a scale, 1 to start, that each zoomOut lowers by a fifth, as far
 * as the page's least scale, a quarter; zoomOut answers whether it could.
 */
@Implements(WebView.class)
public class PageZoom extends ShadowWebView {
    public float scale = 1;

    @Implementation
    protected boolean zoomOut() {
        if (scale <= 0.25f) {
            return false;
        }
        scale = Math.max(0.25f, scale * 0.8f);
        return true;
    }
}
