package com.jalvedex.si;

import com.jalvedex.web.WebActivity;

import java.util.HashMap;

/**
 * Hands the answer of a photo upload back to the page that sent it. The upload's "id" is
 * "<hashCode>-<tag>", and startUploading registers the page under its hashCode. The server answers
 * {"photoid": N}.
 */
public class UploadManager {
  private static final HashMap<Integer, WebActivity> uploaders = new HashMap<Integer, WebActivity>();

  public static void startUploading(WebActivity activity) {
    uploaders.put(activity.hashCode(), activity);
  }

  /** Called on the UI thread when a dispatchable request has ended. */
  static void dispatch(HttpRequest request, boolean finished) {
    String id = request.getPostParam("id");
    int separator = id == null ? -1 : id.lastIndexOf('-');
    if (separator <= 0) return;
    WebActivity activity = uploaders.remove(Integer.valueOf(id.substring(0, separator)));
    if (activity == null) return;
    int tag = Integer.parseInt(id.substring(separator + 1));
    if (finished) {
      activity.onImageUploaded(tag, JsonUtils.getJsonInt(
          JsonUtils.parseJsonObject(IoUtils.decodeData(request.getData(), "UTF-8")), "photoid"));
    } else {
      activity.onImageUploadFailed(tag);
    }
  }
}
