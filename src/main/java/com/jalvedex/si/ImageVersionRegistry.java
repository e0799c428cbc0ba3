package com.jalvedex.si;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The image versions of users (type 2) and chat groups (type 4), as the social server tells them.
 * A version above 0 names the current image, 0 means there is none and -1 that it is not known
 * yet. A listener waits on one (type, id) pair and is dropped once it returns true.
 */
public class ImageVersionRegistry {
  private final HashMap<String, Integer> versions = new HashMap<String, Integer>();
  private final HashMap<String, ArrayList<ImageVersionListener>> listeners =
      new HashMap<String, ArrayList<ImageVersionListener>>();

  private static String key(int type, int id) {
    return type + ":" + id;
  }

  public int getVersion(int type, int id) {
    Integer version = versions.get(key(type, id));
    return version == null ? -1 : version.intValue();
  }

  public void setVersion(int type, int id, int version) {
    versions.put(key(type, id), version);
    ArrayList<ImageVersionListener> list = listeners.get(key(type, id));
    if (list == null) return;
    for (ImageVersionListener listener : new ArrayList<ImageVersionListener>(list)) {
      if (listener.onImageUpdated(type, id, version)) list.remove(listener);
    }
  }

  public void addDelegate(ImageVersionListener listener, int type, int id) {
    ArrayList<ImageVersionListener> list = listeners.get(key(type, id));
    if (list == null) listeners.put(key(type, id), list = new ArrayList<ImageVersionListener>());
    if (!list.contains(listener)) list.add(listener);
  }

  /** A pair that has no listeners, such as (-1, -1), is ignored. */
  public void removeDelegate(ImageVersionListener listener, int type, int id) {
    ArrayList<ImageVersionListener> list = listeners.get(key(type, id));
    if (list != null) list.remove(listener);
  }

  public interface ImageVersionListener {
    /** Returns true when the listener no longer needs updates. */
    boolean onImageUpdated(int type, int id, int version);
  }
}
