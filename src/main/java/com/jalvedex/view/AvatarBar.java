package com.jalvedex.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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

/**
 * Horizontal strip of item buttons loaded from the "items_url" JSON. A tap moves the selector and
 * reports the item to the web view through avatarbartapped, once immediately and, if link
 * resources must be fetched, again after the last one finishes.
 */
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
   * Parallel to itemButtons and items by index: the icon fetch for button i, or null when none is
   * needed, it finished or it failed.
   */
  private ArrayList<HttpRequest> imageRequests = new ArrayList();
  private ProgressBar progressBar;
  private TextView emptyText;
  private HorizontalScrollView scrollView;
  /**
   * Link fetches started by the latest tap; pendingIndex names the tapped item to report once all
   * of them finish, and is -1 when there is none.
   */
  private ArrayList<HttpRequest> pendingRequests = new ArrayList();
  private int pendingIndex;
  private ArrayList<AvatarItem> items = new ArrayList();
  private ImageView selectorView;
  /**
   * -1 when nothing is selected.
   */
  private int selectedIndex;
  /**
   * Taken from the items JSON "flag" and passed unchanged to JS; -1 until loaded.
   */
  private int flag;
  private JsWebView webView;

  public AvatarBar(Context paramContext)
  {
    super(paramContext);
    setBackgroundColor(BitmapUtils.color(8881537));
    setupViews(paramContext);
  }

  /**
   * Cancels the previous tap's link fetches, so a late finish cannot report an item that is no
   * longer current.
   */
  private void clearImageRequests() {
    AppServices.getWebCache();
    for (int i = 0; ; i++) {
      if (i >= this.pendingRequests.size()) {
        this.pendingRequests.clear();
        this.pendingIndex = -1;
        return;
      }
      HttpRequest localHttpRequest = (HttpRequest)this.pendingRequests.get(i);
      if (localHttpRequest == null)
        continue;
      localHttpRequest.setDelegate(null);
      AppContext.requestManager.removeRequest(localHttpRequest);
    }
  }

  /**
   * Detaching each delegate before removing its request keeps late callbacks away from this bar.
   * Only item buttons are removed; the selector stays in itemLayout.
   */
  public void clearResources() {
    AppServices.getWebCache();
    int i = 0;
    while (i < this.itemButtons.size())
    {
      ImageButton localImageButton = (ImageButton)this.itemButtons.get(i);
      BitmapUtils.removeFromSuperView(localImageButton);
      i++;
    }
    this.itemButtons.clear();

    for (i = 0; i < this.imageRequests.size(); i++) {
      HttpRequest localHttpRequest = (HttpRequest)this.imageRequests.get(i);
      if (localHttpRequest == null)
        continue;
      localHttpRequest.setDelegate(null);
      AppContext.requestManager.removeRequest(localHttpRequest);
    }
    this.imageRequests.clear();
    clearImageRequests();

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

  private static String jsString(String paramString) {
    if (paramString == null)
      return null;
    StringBuilder localStringBuilder = new StringBuilder(paramString.length());
    for (int n = 0; n < paramString.length(); n++) {
      char c = paramString.charAt(n);
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c < 0x20 || c == 0x2028 || c == 0x2029)
        localStringBuilder.append(String.format("\\u%04x", Integer.valueOf(c)));
      else
        localStringBuilder.append(c);
    }
    return localStringBuilder.toString();
  }

  public void onClick(View paramView) {
    // A tap on a button whose icon fetch is still outstanding is ignored.
    int i = this.itemButtons.indexOf(paramView);
    if (this.imageRequests.get(i) != null) {
      Logger.w("request is not null %d", new Object[] { Integer.valueOf(i) });
      while (true) {
        return;
      }
    }

    ImageButton localImageButton = (ImageButton)paramView;
    boolean bool;
    PPYAbsoluteLayout.LayoutParams localLayoutParams1 = (PPYAbsoluteLayout.LayoutParams)this.selectorView.getLayoutParams();
    PPYAbsoluteLayout.LayoutParams localLayoutParams2 = (PPYAbsoluteLayout.LayoutParams)localImageButton.getLayoutParams();
    // Centers within 1px mean the selected button was tapped again, which toggles the selector.
    // Any other button moves the selector onto itself and shows it.
    if (Math.abs(localLayoutParams1.centerX() - localLayoutParams2.centerX()) < 1.0F) {
      if (this.selectorView.getVisibility() == 0) {
        this.selectorView.setVisibility(4);
      } else {
        this.selectorView.setVisibility(0);
      }
    }
    else {
      localLayoutParams1.setCenter(localLayoutParams2.getCenter());
      this.selectorView.setVisibility(0);
      this.selectorView.setLayoutParams(localLayoutParams1);
    }

    if (this.selectorView.getVisibility() == 0)
      bool = true;
    else
      bool = false;

    // -1 after a deselecting tap; the JS call's first argument is 1 only when this tap selected
    // the item.
    this.selectedIndex = (bool ? i : -1);
    clearImageRequests();
    WebCache localWebCache = AppServices.getWebCache();
    ArrayList localArrayList = new ArrayList();
    AvatarItem localAvatarItem = (AvatarItem)this.items.get(i);

    // Items without link URIs report nothing to JS.
    if(localAvatarItem.linkUris!=null){
      // Link URIs are joined with "~". A null content URI together with a URL set on the request
      // means the resource must be fetched first. A null with no URL is dropped.
      String[] linkUris = localAvatarItem.linkUris.split("~");

      for (String s : linkUris) {
        HttpRequest request = new HttpRequest();
        request.setDelegate(this);
        String str3 = localWebCache.contentUriFromPapayaUri(s, this.baseUrl, request);
        if (str3 != null) {
          localArrayList.add(str3);
        } else if (request.getUrl() != null) {
          this.pendingRequests.add(request);
        }

      }
      String imageUrl = localWebCache.contentUriFromPapayaUri(localAvatarItem.imageUri, this.baseUrl, null);

      // An uncached image falls back to its relative URI.
      if (imageUrl == null) {
        imageUrl = localWebCache.relativeUriFromPapayaUri(localAvatarItem.imageUri);
      }
      // All links cached: report now with the content URIs joined by "~".
      if (this.pendingRequests.isEmpty()) {
        String str1 = StringUtils.concatStrings("~", (String[])localArrayList.toArray(new String[localArrayList.size()]));
        if (this.webView != null) {
          this.webView.callJS(StringUtils.format("avatarbartapped(%d, %d, %d, '%s', '%s', %d, %d, %d, %d)", new Object[] { Integer.valueOf(i == this.selectedIndex ? 1 : 0), Integer.valueOf(this.flag), Integer.valueOf(localAvatarItem.itemId), jsString(str1), jsString(imageUrl), Integer.valueOf(localAvatarItem.flagA), Integer.valueOf(localAvatarItem.x), Integer.valueOf(localAvatarItem.y), Integer.valueOf(localAvatarItem.flagB) }));
        }
      } else {
        // Report now with an empty link list; requestFinished reports again with the full list
        // when the last fetch completes.
        AppContext.requestManager.insertRequests(this.pendingRequests);
        this.pendingIndex = i;

        if (this.webView != null)
          this.webView.callJS(StringUtils.format("avatarbartapped(%d, %d, %d, '', '%s', %d, %d, %d, %d)", new Object[] { Integer.valueOf(i == this.selectedIndex ? 1 : 0), Integer.valueOf(this.flag), Integer.valueOf(localAvatarItem.itemId), jsString(imageUrl), Integer.valueOf(localAvatarItem.flagA), Integer.valueOf(localAvatarItem.x), Integer.valueOf(localAvatarItem.y), Integer.valueOf(localAvatarItem.flagB) }));
      }
    }
  }

  /**
   * Resets selection and flag, cancels all work and starts loading "items_url" resolved against
   * paramURL. With no items_url only the empty text shows.
   */
  public void refreshWithCtx(JSONObject paramJSONObject, URL paramURL) {
    this.baseUrl = paramURL;
    this.selectorView.setVisibility(8);
    this.progressBar.setVisibility(8);
    this.emptyText.setVisibility(8);
    this.emptyText.setText(ResourceIds.stringID("avatarbar_empty"));
    this.selectedIndex = -1;
    this.flag = -1;
    clearResources();
    this.itemsUrl = JsonUtils.getJsonString(paramJSONObject, "items_url");
    if (this.itemsUrl != null) {
      AppServices.getWebCache();
      this.baseUrl = JsonUtils.createURL(this.itemsUrl, paramURL);
      if (this.baseUrl != null) {
        this.itemsRequest = new HttpRequest(this.baseUrl, false);
        this.itemsRequest.setConnectionType(1);
        this.itemsRequest.setDelegate(this);
        AppContext.requestManager.insertRequest(this.itemsRequest);
        this.progressBar.setVisibility(0);
        return;
      }
    } else {
      this.emptyText.setVisibility(0);
    }
  }

  /**
   * An items failure shows the load-failure text. A failed icon keeps its default image. A failed
   * link fetch is removed without sending the deferred report, which only requestFinished sends.
   */
  public void requestFailed(HttpRequest paramHttpRequest, int paramInt)
  {
    Logger.w("failed to finish %s", new Object[] { paramHttpRequest });
    if (paramHttpRequest == this.itemsRequest) {
      this.itemsRequest = null;
      this.progressBar.setVisibility(8);
      this.emptyText.setText(ResourceIds.stringID("avatarbar_items_load_fail"));
      this.emptyText.setVisibility(0);
      return;
    }
    if (this.imageRequests.contains(paramHttpRequest)) {
      int i = this.imageRequests.indexOf(paramHttpRequest);
      this.imageRequests.set(i, null);
      return;
    }
    if (this.pendingRequests.contains(paramHttpRequest))
      this.pendingRequests.remove(paramHttpRequest);
  }

  public void requestFinished(HttpRequest paramHttpRequest)
  {
    if (paramHttpRequest == this.itemsRequest) {
      this.progressBar.setVisibility(8);
      this.itemsJson = JsonUtils.parseJsonObject(IoUtils.decodeData(paramHttpRequest.getData(), "UTF-8"));
      // Items are id, image URI, link URIs, flagA, x, y, flagB, in that order; 14 entries give 2
      // items.
      if (this.itemsJson.length() > 0) {
        JSONArray localJSONArray = JsonUtils.getJsonArray(this.itemsJson, "items");
        this.flag = JsonUtils.getJsonInt(this.itemsJson, "flag");
        if (localJSONArray != null) {
          int j = localJSONArray.length();
          // items are stored flat, 7 values per item
          for (int k = 0; k < j; k += 7) {
            AvatarItem localAvatarItem = new AvatarItem();
            localAvatarItem.itemId = JsonUtils.getJsonInt(localJSONArray, k);
            localAvatarItem.imageUri = JsonUtils.getJsonString(localJSONArray, k + 1);
            localAvatarItem.linkUris = JsonUtils.getJsonString(localJSONArray, k + 2);
            localAvatarItem.flagA = JsonUtils.getJsonInt(localJSONArray, k + 3);
            localAvatarItem.x = JsonUtils.getJsonInt(localJSONArray, k + 4);
            localAvatarItem.y = JsonUtils.getJsonInt(localJSONArray, k + 5);
            localAvatarItem.flagB = JsonUtils.getJsonInt(localJSONArray, k + 6);
            this.items.add(localAvatarItem);
          }
        }
      }
      if (this.items.isEmpty()) {
        this.emptyText.setText(ResourceIds.stringID("avatarbar_empty"));
        this.emptyText.setVisibility(0);
      } else {
        WebCache localWebCache = AppServices.getWebCache();
        Resources localResources = getContext().getResources();
        for (int i = 0; i < this.items.size(); i++) {
          AvatarItem localAvatarItem = (AvatarItem)this.items.get(i);
          ImageButton localImageButton = new ImageButton(getContext());
          localImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
          localImageButton.setBackgroundDrawable(null);
          localImageButton.setPadding(0, 0, 0, 0);
          HttpRequest localHttpRequest = new HttpRequest();
          localHttpRequest.setDelegate(this);
          // A cached icon is shown with the button enabled; otherwise the default icon is shown
          // and the button stays disabled. The web cache sets a URL on the request when a fetch is
          // needed, and the result is saved into the cache file.
          FileDescriptorRef localFileDescriptorRef = localWebCache.fdFromPapayaUri(localAvatarItem.imageUri, this.baseUrl, localHttpRequest);
          if (localFileDescriptorRef != null) {
            localImageButton.setImageDrawable(BitmapUtils.drawableFromFD(localFileDescriptorRef));
            localImageButton.setEnabled(true);
          } else {
            localImageButton.setImageDrawable(localResources.getDrawable(ResourceIds.drawableID("avatar_item_default")));
            localImageButton.setEnabled(false);
          }
          if (localHttpRequest.getUrl() != null) {
            localHttpRequest.setSaveFile(localWebCache.cachedFile(localHttpRequest.getUrl().toString(), false));
            this.imageRequests.add(localHttpRequest);
          } else {
            // A null placeholder keeps indices aligned with itemButtons.
            this.imageRequests.add(null);
          }
          // 54x54 buttons 58 apart with a 3px margin; item 2 sits at x = 2*58+3 = 119.
          localImageButton.setLayoutParams(BitmapUtils.rawPPYAbsoluteLayoutParams(getContext(), 54, 54, i * 58 + 3, 3));
          localImageButton.setOnClickListener(this);
          this.itemLayout.addView(localImageButton);
          this.itemButtons.add(localImageButton);
        }
        AppContext.requestManager.insertRequests(this.imageRequests);
      }
    } else if (this.imageRequests.contains(paramHttpRequest)) {
      int i = this.imageRequests.indexOf(paramHttpRequest);
      // Clearing the slot lets onClick accept taps on this button.
      this.imageRequests.set(i, null);
      ImageButton localImageButton = (ImageButton)this.itemButtons.get(i);
      ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramHttpRequest.getData());
      try {
        // Undecodable data gives a null drawable, leaving the button without an image.
        Drawable localDrawable = Drawable.createFromStream(localByteArrayInputStream, "icon");
        localImageButton.setImageDrawable(localDrawable);
      } finally {
        IoUtils.close(localByteArrayInputStream);
      }

      localImageButton.setEnabled(true);
    } else {
      // Any other finished request is treated as a link fetch from the latest tap.
      this.pendingRequests.remove(paramHttpRequest);
      if ((this.pendingIndex >= 0) && (this.pendingRequests.isEmpty())) {
        WebCache localWebCache = AppServices.getWebCache();
        AvatarItem localAvatarItem = (AvatarItem)this.items.get(this.pendingIndex);
        ArrayList localArrayList = new ArrayList();
        // All links should now resolve from the cache.
        String[] linkUris = localAvatarItem.linkUris.split("~");

        for (String s : linkUris) {
          String str2 = localWebCache.contentUriFromPapayaUri(s, this.baseUrl, null);
          if (str2 != null) {
            localArrayList.add(str2);
          } else {
            Logger.w("should not be null here");
          }
        }

        String imageUrl = localWebCache.contentUriFromPapayaUri(localAvatarItem.imageUri, this.baseUrl, null);

        if (imageUrl == null) {
          imageUrl = localWebCache.relativeUriFromPapayaUri(localAvatarItem.imageUri);
        }
        String str1 = StringUtils.concatStrings("~", (String[])localArrayList.toArray(new String[localArrayList.size()]));
        // Compares against the current selection, which may have changed since the tap.
        if (this.webView != null)
          this.webView.callJS(StringUtils.format("avatarbartapped(%d, %d, %d, '%s', '%s', %d, %d, %d, %d)", new Object[] { Integer.valueOf(this.pendingIndex == this.selectedIndex ? 1 : 0), Integer.valueOf(this.flag), Integer.valueOf(localAvatarItem.itemId), jsString(str1), jsString(imageUrl), Integer.valueOf(localAvatarItem.flagA), Integer.valueOf(localAvatarItem.x), Integer.valueOf(localAvatarItem.y), Integer.valueOf(localAvatarItem.flagB) }));
      }
    }
  }

  /**
   * Scrolls so the button's left edge meets the viewport's left edge, animated when paramBoolean
   * is true.
   */
  public void scrollToItem(int paramInt, boolean paramBoolean) {
    ImageButton localImageButton = (ImageButton)this.itemButtons.get(paramInt);
    PPYAbsoluteLayout.LayoutParams localLayoutParams = (PPYAbsoluteLayout.LayoutParams)localImageButton.getLayoutParams();
    if (!paramBoolean) {
      this.scrollView.scrollTo(localLayoutParams.x, 0);
      return;
    }
    this.scrollView.smoothScrollTo(localLayoutParams.x, 0);
  }

  /**
   * Selects or deselects without calling JS. Deselecting the current item hides the selector;
   * selecting another moves it there and scrolls to it. Other combinations change nothing.
   */
  public void selectButton(int paramInt, boolean paramBoolean) {
    if (this.selectedIndex == paramInt) {
      if (!paramBoolean) {
        this.selectedIndex = -1;
        this.selectorView.setVisibility(8);
      }
    } else if (paramBoolean) {
      ImageButton localImageButton = (ImageButton)this.itemButtons.get(paramInt);
      PPYAbsoluteLayout.setCenter(this.selectorView, PPYAbsoluteLayout.getCenter(localImageButton.getLayoutParams()));
      this.selectorView.setVisibility(0);
      this.selectedIndex = paramInt;
      scrollToItem(paramInt, true);
    }
  }

  /**
   * Only records the index; the selector is not moved.
   */
  public void setSelectedIndex(int paramInt) {
    this.selectedIndex = paramInt;
  }

  public void setWebView(JsWebView paramJsWebView) {
    this.webView = paramJsWebView;
  }

  /**
   * The scroll view and empty text fill the bar. The spinner is centered (13 is CENTER_IN_PARENT).
   * itemLayout wraps its width so it can scroll, and the selector is added first, so item buttons
   * draw over it.
   */
  public void setupViews(Context paramContext)
  {
    Resources localResources = paramContext.getResources();
    this.scrollView = new HorizontalScrollView(paramContext);
    RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-1, -1);
    this.scrollView.setLayoutParams(localLayoutParams1);
    this.scrollView.setHorizontalScrollBarEnabled(true);
    this.scrollView.setScrollBarStyle(50331648);
    addView(this.scrollView);
    this.progressBar = new ProgressBar(paramContext);
    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(BitmapUtils.dpToPx(50), -1);
    localLayoutParams2.addRule(13);
    this.progressBar.setLayoutParams(localLayoutParams2);
    this.progressBar.setIndeterminate(true);
    addView(this.progressBar);
    this.progressBar.setVisibility(8);
    this.emptyText = new TextView(paramContext);
    RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(-1, -1);
    this.emptyText.setLayoutParams(localLayoutParams3);
    this.emptyText.setGravity(17);
    this.emptyText.setText(ResourceIds.stringID("avatarbar_empty"));
    this.emptyText.setTextSize(1, 24.0F);
    this.emptyText.setVisibility(8);
    addView(this.emptyText);
    this.itemLayout = new PPYAbsoluteLayout(paramContext);
    this.scrollView.addView(this.itemLayout, new FrameLayout.LayoutParams(-2, -1));
    this.selectorView = new ImageView(paramContext);
    this.selectorView.setImageDrawable(localResources.getDrawable(ResourceIds.drawableID("avatar_selected")));
    this.selectorView.setLayoutParams(new PPYAbsoluteLayout.LayoutParams(BitmapUtils.dpToPx(60), BitmapUtils.dpToPx(60), 0, 0));
    this.itemLayout.addView(this.selectorView);
  }

  /**
   * Filled from one 7-value group of the items array; x, y, flagA and flagB go to JS unchanged.
   */
  public static final class AvatarItem
  {
    String imageUri;
    String linkUris;
    public int itemId;
    int x;
    int y;
    int flagA;
    int flagB;
  }
}
