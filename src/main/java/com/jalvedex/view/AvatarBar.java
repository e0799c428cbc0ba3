/*
 * Shows a horizontally scrolling bar of item buttons loaded from a JSON feed and reports taps to a
 * JavaScript web view. refreshWithCtx cancels earlier work and requests the items URL.
 * requestFinished parses the flat item array, creates one button per item and queues icon
 * downloads, and it also completes later icon and link downloads. imageRequests, itemButtons and
 * items share indexes, with null marking an index whose icon needs no download. A tap on an item
 * with links moves or toggles the selector and calls avatarbartapped, first waiting for any link
 * downloads that tap started.
 */
package com.jalvedex.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvedex.si.AppContext;
import com.jalvedex.si.AppServices;
import com.jalvedex.si.BitmapUtils;
import com.jalvedex.si.FileDescriptorRef;
import com.jalvedex.si.HttpRequest;
import com.jalvedex.si.IoUtils;
import com.jalvedex.si.JsWebView;
import com.jalvedex.si.JsonUtils;
import com.jalvedex.si.Logger;
import com.jalvedex.si.ResourceIds;
import com.jalvedex.si.StringUtils;
import com.jalvedex.si.ViewHost;
import com.jalvedex.si.WebCache;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvatarBar extends RelativeLayout
  implements View.OnClickListener, ViewHost, HttpRequest.RequestDelegate
{
  private URL baseUrl;
  private ArrayList<ImageButton> itemButtons = new ArrayList();
  private String itemsUrl;
  private PPYAbsoluteLayout itemLayout;
  private JSONObject itemsJson;
  private HttpRequest itemsRequest;
  /**
   * Parallel to itemButtons: each entry is the icon download still running for that button, or
   * null once it is done, has failed or was never needed.
   */
  private ArrayList<HttpRequest> imageRequests = new ArrayList();
  private ProgressBar progressBar;
  private TextView emptyText;
  private HorizontalScrollView scrollView;
  /**
   * Link downloads started by the latest tap; that tap's JS call is repeated with the full links
   * once all of them finish.
   */
  private ArrayList<HttpRequest> pendingRequests = new ArrayList();
  /**
   * Index of the item whose tap waits on pendingRequests, or -1 when none does.
   */
  private int pendingIndex;
  private ArrayList<AvatarItem> items = new ArrayList();
  private ImageView selectorView;
  /**
   * -1 means nothing is selected.
   */
  private int selectedIndex;
  /**
   * The feed's "flag" value, passed as the second avatarbartapped argument; it is -1 until a feed
   * loads.
   */
  private int flag;
  private JsWebView webView;

  public AvatarBar(Context context)
  {
    super(context);
    setBackgroundColor(BitmapUtils.color(8881537));
    setupViews(context);
  }

  /**
   * Detaches this bar as delegate and removes each pending link download from the request manager,
   * then resets pendingIndex to -1 so the deferred JS call in requestFinished is skipped.
   */
  private void clearPendingRequests() {
    for (int i = 0; ; i++) {
      if (i >= this.pendingRequests.size()) {
        this.pendingRequests.clear();
        this.pendingIndex = -1;
        return;
      }
      HttpRequest request = this.pendingRequests.get(i);
      if (request == null)
        continue;
      request.setDelegate(null);
      AppContext.requestManager.removeRequest(request);
    }
  }

  /**
   * Removes every item button, cancels icon, link and feed downloads, drops items and feed JSON,
   * and scrolls back to the start; the selector view stays in itemLayout.
   */
  public void clearResources() {
    int i = 0;
    while (i < this.itemButtons.size())
    {
      ImageButton button = this.itemButtons.get(i);
      BitmapUtils.removeFromSuperView(button);
      i++;
    }
    this.itemButtons.clear();

    for (i = 0; i < this.imageRequests.size(); i++) {
      HttpRequest request = this.imageRequests.get(i);
      if (request == null)
        continue;
      request.setDelegate(null);
      AppContext.requestManager.removeRequest(request);
    }
    this.imageRequests.clear();
    clearPendingRequests();

    this.items.clear();
    if (this.itemsRequest != null) {
      this.itemsRequest.setDelegate(null);
      AppContext.requestManager.removeRequest(this.itemsRequest);
      this.itemsRequest = null;
    }
    this.itemsJson = null;
    this.scrollView.scrollTo(0, 0);
  }

  public int getSelectedIndex() {
    return this.selectedIndex;
  }

  public JsWebView getWebView() {
    return this.webView;
  }

  private static String jsString(String value) {
    if (value == null)
      return null;
    StringBuilder builder = new StringBuilder(value.length());
    for (int n = 0; n < value.length(); n++) {
      char c = value.charAt(n);
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c < 0x20 || c == 0x2028 || c == 0x2029)
        builder.append(String.format("\\u%04x", Integer.valueOf(c)));
      else
        builder.append(c);
    }
    return builder.toString();
  }

  public void onClick(View view) {
    // Taps are ignored while this button's icon is still downloading.
    int i = this.itemButtons.indexOf(view);
    if (this.imageRequests.get(i) != null) {
      Logger.w("request is not null %d", i);
      return;
    }

    ImageButton button = (ImageButton)view;
    boolean selected;
    PPYAbsoluteLayout.LayoutParams selectorParams = (PPYAbsoluteLayout.LayoutParams)this.selectorView.getLayoutParams();
    PPYAbsoluteLayout.LayoutParams buttonParams = (PPYAbsoluteLayout.LayoutParams)button.getLayoutParams();
    // Within one pixel the selector already sits on this button, so the tap toggles it; otherwise
    // the selector moves here and shows.
    if (Math.abs(selectorParams.centerX() - buttonParams.centerX()) < 1.0F) {
      if (this.selectorView.getVisibility() == View.VISIBLE) {
        this.selectorView.setVisibility(View.INVISIBLE);
      } else {
        this.selectorView.setVisibility(View.VISIBLE);
      }
    }
    else {
      selectorParams.setCenter(buttonParams.getCenter());
      this.selectorView.setVisibility(View.VISIBLE);
      this.selectorView.setLayoutParams(selectorParams);
    }

    if (this.selectorView.getVisibility() == View.VISIBLE)
      selected = true;
    else
      selected = false;

    // A tap that hid the selector leaves nothing selected, and avatarbartapped then gets 0 as its
    // first argument.
    this.selectedIndex = (selected ? i : -1);
    // Links still downloading for an earlier tap are abandoned.
    clearPendingRequests();
    WebCache webCache = AppServices.getWebCache();
    ArrayList contentUris = new ArrayList();
    AvatarItem item = this.items.get(i);

    // Items without links send no JS call at all.
    if(item.linkUris!=null){
      // Link URIs are separated by "~"; each resolves to a cached content URI or, when a download
      // is needed, queues its request in pendingRequests. A link with neither is dropped.
      String[] linkUris = item.linkUris.split("~");

      for (String s : linkUris) {
        HttpRequest request = new HttpRequest();
        request.setDelegate(this);
        String contentUri = webCache.contentUriFromPapayaUri(s, this.baseUrl, request);
        if (contentUri != null) {
          contentUris.add(contentUri);
        } else if (request.getUrl() != null) {
          this.pendingRequests.add(request);
        }

      }
      // The image falls back to a relative URI when no cached content URI exists.
      String imageUrl = webCache.contentUriFromPapayaUri(item.imageUri, this.baseUrl, null);

      if (imageUrl == null) {
        imageUrl = webCache.relativeUriFromPapayaUri(item.imageUri);
      }
      // All links resolved: the JS call goes out now with them joined by "~".
      if (this.pendingRequests.isEmpty()) {
        String joinedUris = StringUtils.concatStrings("~", (String[])contentUris.toArray(new String[contentUris.size()]));
        if (this.webView != null) {
          this.webView.callJS(StringUtils.format("avatarbartapped(%d, %d, %d, '%s', '%s', %d, %d, %d, %d)", i == this.selectedIndex ? 1 : 0, this.flag, item.itemId, jsString(joinedUris), jsString(imageUrl), item.flagA, item.x, item.y, item.flagB));
        }
      } else {
        // Otherwise the JS call goes out now with an empty link string, and requestFinished
        // repeats it with the full list once the last pending request finishes.
        AppContext.requestManager.insertRequests(this.pendingRequests);
        this.pendingIndex = i;

        if (this.webView != null)
          this.webView.callJS(StringUtils.format("avatarbartapped(%d, %d, %d, '', '%s', %d, %d, %d, %d)", i == this.selectedIndex ? 1 : 0, this.flag, item.itemId, jsString(imageUrl), item.flagA, item.x, item.y, item.flagB));
      }
    }
  }

  /**
   * Resets selection and flag, cancels all work and starts loading "items_url" resolved against
   * pageUrl. With no items_url only the empty text shows.
   */
  public void refreshWithCtx(JSONObject json, URL pageUrl) {
    this.baseUrl = pageUrl;
    this.selectorView.setVisibility(View.GONE);
    this.progressBar.setVisibility(View.GONE);
    this.emptyText.setVisibility(View.GONE);
    this.emptyText.setText(ResourceIds.stringID("avatarbar_empty"));
    this.selectedIndex = -1;
    this.flag = -1;
    clearResources();
    // baseUrl becomes the items URL resolved against pageUrl, so relative item URIs later resolve
    // against the feed. If that URL can't be built, neither the spinner nor the empty text shows.
    this.itemsUrl = JsonUtils.getJsonString(json, "items_url");
    if (this.itemsUrl != null) {
      this.baseUrl = JsonUtils.createURL(this.itemsUrl, pageUrl);
      if (this.baseUrl != null) {
        this.itemsRequest = new HttpRequest(this.baseUrl, false);
        this.itemsRequest.setConnectionType(1);
        this.itemsRequest.setDelegate(this);
        AppContext.requestManager.insertRequest(this.itemsRequest);
        this.progressBar.setVisibility(View.VISIBLE);
        return;
      }
    } else {
      this.emptyText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A failed feed shows the load-failure text; a failed icon only clears its slot; a failed link
   * download is dropped from pendingRequests.
   */
  public void requestFailed(HttpRequest request, int responseCode)
  {
    Logger.w("failed to finish %s", request);
    if (request == this.itemsRequest) {
      this.itemsRequest = null;
      this.progressBar.setVisibility(View.GONE);
      this.emptyText.setText(ResourceIds.stringID("avatarbar_items_load_fail"));
      this.emptyText.setVisibility(View.VISIBLE);
      return;
    }
    if (this.imageRequests.contains(request)) {
      int i = this.imageRequests.indexOf(request);
      this.imageRequests.set(i, null);
      return;
    }
    if (this.pendingRequests.contains(request))
      this.pendingRequests.remove(request);
  }

  public void requestFinished(HttpRequest request)
  {
    if (request == this.itemsRequest) {
      this.progressBar.setVisibility(View.GONE);
      this.itemsJson = JsonUtils.parseJsonObject(IoUtils.decodeData(request.getData(), "UTF-8"));
      if (this.itemsJson.length() > 0) {
        JSONArray itemValues = JsonUtils.getJsonArray(this.itemsJson, "items");
        this.flag = JsonUtils.getJsonInt(this.itemsJson, "flag");
        if (itemValues != null) {
          int j = itemValues.length();
          // items are stored flat, 7 values per item
          for (int k = 0; k < j; k += 7) {
            // k = 0 reads indexes 0 to 6 and k = 7 reads 7 to 13, so 14 values give two items.
            AvatarItem item = new AvatarItem();
            item.itemId = JsonUtils.getJsonInt(itemValues, k);
            item.imageUri = JsonUtils.getJsonString(itemValues, k + 1);
            item.linkUris = JsonUtils.getJsonString(itemValues, k + 2);
            item.flagA = JsonUtils.getJsonInt(itemValues, k + 3);
            item.x = JsonUtils.getJsonInt(itemValues, k + 4);
            item.y = JsonUtils.getJsonInt(itemValues, k + 5);
            item.flagB = JsonUtils.getJsonInt(itemValues, k + 6);
            this.items.add(item);
          }
        }
      }
      if (this.items.isEmpty()) {
        this.emptyText.setText(ResourceIds.stringID("avatarbar_empty"));
        this.emptyText.setVisibility(View.VISIBLE);
      } else {
        WebCache webCache = AppServices.getWebCache();
        Resources resources = getContext().getResources();
        for (int i = 0; i < this.items.size(); i++) {
          AvatarItem item = this.items.get(i);
          ImageButton button = new ImageButton(getContext());
          button.setScaleType(ImageView.ScaleType.FIT_CENTER);
          button.setBackgroundDrawable(null);
          button.setPadding(0, 0, 0, 0);
          HttpRequest iconRequest = new HttpRequest();
          iconRequest.setDelegate(this);
          // Uses the cached icon file if one exists and enables the button; otherwise it shows the
          // default image and disables the button until its download lands. The call sets
          // iconRequest's URL when a download is needed.
          FileDescriptorRef iconFile = webCache.fdFromPapayaUri(item.imageUri, this.baseUrl, iconRequest);
          if (iconFile != null) {
            button.setImageDrawable(BitmapUtils.drawableFromFD(iconFile));
            button.setEnabled(true);
          } else {
            button.setImageDrawable(resources.getDrawable(ResourceIds.drawableID("avatar_item_default")));
            button.setEnabled(false);
          }
          // A download saves into the web cache's file for its URL; a null entry keeps
          // imageRequests index-aligned with itemButtons.
          if (iconRequest.getUrl() != null) {
            iconRequest.setSaveFile(webCache.cachedFile(iconRequest.getUrl().toString(), false));
            this.imageRequests.add(iconRequest);
          } else {
            this.imageRequests.add(null);
          }
          // Buttons are 54 by 54, with the third argument stepping by 58 per index: 3, 61, 119 for
          // indexes 0, 1, 2.
          button.setLayoutParams(BitmapUtils.rawPPYAbsoluteLayoutParams(getContext(), 54, 54, i * 58 + 3, 3));
          button.setOnClickListener(this);
          this.itemLayout.addView(button);
          this.itemButtons.add(button);
        }
        AppContext.requestManager.insertRequests(this.imageRequests);
      }
    } else if (this.imageRequests.contains(request)) {
      // Clearing the slot lets onClick accept taps for this index again.
      int i = this.imageRequests.indexOf(request);
      this.imageRequests.set(i, null);
      ImageButton button = this.itemButtons.get(i);
      ByteArrayInputStream in = new ByteArrayInputStream(request.getData());
      try {
        Drawable drawable = Drawable.createFromStream(in, "icon");
        button.setImageDrawable(drawable);
      } finally {
        IoUtils.close(in);
      }

      button.setEnabled(true);
    } else {
      // Any other request is taken as a link download from the latest tap.
      this.pendingRequests.remove(request);
      // Once the last one finishes, the links are resolved from the cache again, now expected to
      // be present, and the JS call is repeated with them.
      if ((this.pendingIndex >= 0) && (this.pendingRequests.isEmpty())) {
        WebCache webCache = AppServices.getWebCache();
        AvatarItem item = this.items.get(this.pendingIndex);
        ArrayList contentUris = new ArrayList();
        String[] linkUris = item.linkUris.split("~");

        for (String s : linkUris) {
          String contentUri = webCache.contentUriFromPapayaUri(s, this.baseUrl, null);
          if (contentUri != null) {
            contentUris.add(contentUri);
          } else {
            Logger.w("should not be null here");
          }
        }

        String imageUrl = webCache.contentUriFromPapayaUri(item.imageUri, this.baseUrl, null);

        if (imageUrl == null) {
          imageUrl = webCache.relativeUriFromPapayaUri(item.imageUri);
        }
        String joinedUris = StringUtils.concatStrings("~", (String[])contentUris.toArray(new String[contentUris.size()]));
        if (this.webView != null)
          this.webView.callJS(StringUtils.format("avatarbartapped(%d, %d, %d, '%s', '%s', %d, %d, %d, %d)", this.pendingIndex == this.selectedIndex ? 1 : 0, this.flag, item.itemId, jsString(joinedUris), jsString(imageUrl), item.flagA, item.x, item.y, item.flagB));
      }
    }
  }

  /**
   * Scrolls so the button's left edge meets the viewport's left edge, smoothly when animated is
   * true.
   */
  public void scrollToItem(int index, boolean animated) {
    ImageButton button = this.itemButtons.get(index);
    PPYAbsoluteLayout.LayoutParams params = (PPYAbsoluteLayout.LayoutParams)button.getLayoutParams();
    if (!animated) {
      this.scrollView.scrollTo(params.x, 0);
      return;
    }
    this.scrollView.smoothScrollTo(params.x, 0);
  }

  /**
   * Programmatic selection: selecting a new index moves the selector there, shows it and
   * smooth-scrolls to it; deselecting the current index hides it; other combinations change
   * nothing. No JS call is made.
   */
  public void selectButton(int index, boolean selected) {
    if (this.selectedIndex == index) {
      if (!selected) {
        this.selectedIndex = -1;
        this.selectorView.setVisibility(View.GONE);
      }
    } else if (selected) {
      ImageButton button = this.itemButtons.get(index);
      PPYAbsoluteLayout.setCenter(this.selectorView, PPYAbsoluteLayout.getCenter(button.getLayoutParams()));
      this.selectorView.setVisibility(View.VISIBLE);
      this.selectedIndex = index;
      scrollToItem(index, true);
    }
  }

  /**
   * Sets the index only; the selector view is not moved or shown.
   */
  public void setSelectedIndex(int index) {
    this.selectedIndex = index;
  }

  public void setWebView(JsWebView webView) {
    this.webView = webView;
  }

  /**
   * The scroll view and empty text fill the bar. The spinner is centered.
   * itemLayout wraps its width so it can scroll, and the selector is added first, so item buttons
   * draw over it.
   */
  public void setupViews(Context context)
  {
    Resources resources = context.getResources();
    this.scrollView = new HorizontalScrollView(context);
    RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    this.scrollView.setLayoutParams(scrollParams);
    this.scrollView.setHorizontalScrollBarEnabled(true);
    this.scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    addView(this.scrollView);
    this.progressBar = new ProgressBar(context);
    RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(BitmapUtils.dpToPx(50),
        LayoutParams.MATCH_PARENT);
    progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    this.progressBar.setLayoutParams(progressParams);
    this.progressBar.setIndeterminate(true);
    addView(this.progressBar);
    this.progressBar.setVisibility(View.GONE);
    this.emptyText = new TextView(context);
    RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    this.emptyText.setLayoutParams(emptyParams);
    this.emptyText.setGravity(Gravity.CENTER);
    this.emptyText.setText(ResourceIds.stringID("avatarbar_empty"));
    this.emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0F);
    this.emptyText.setVisibility(View.GONE);
    addView(this.emptyText);
    this.itemLayout = new PPYAbsoluteLayout(context);
    this.scrollView.addView(this.itemLayout,
        new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    this.selectorView = new ImageView(context);
    this.selectorView.setImageDrawable(resources.getDrawable(ResourceIds.drawableID("avatar_selected")));
    this.selectorView.setLayoutParams(new PPYAbsoluteLayout.LayoutParams(BitmapUtils.dpToPx(60), BitmapUtils.dpToPx(60), 0, 0));
    this.itemLayout.addView(this.selectorView);
  }

  /**
   * One feed entry; in the flat array the seven values come in the order itemId, imageUri,
   * linkUris, flagA, x, y, flagB.
   */
  public static final class AvatarItem
  {
    String imageUri;
    /**
     * Zero or more URIs joined by "~", or null.
     */
    String linkUris;
    public int itemId;
    int x;
    int y;
    int flagA;
    int flagB;
  }
}
