/*
 * Keeps lists of observers under string keys in one lazily created shared instance and delivers
 * data to them. Adding, removing and the copy taken in dispatch all hold the instance lock, so a
 * list is never changed while it is being read.
 */
package com.cydenia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Observers by key. dispatch hands the data to each observer of the key, on the calling thread.
 */
public final class AdObserverRegistry {

    public interface AdEventObserver {
        void update(String key, Object data);
    }

    private static AdObserverRegistry instance;

    private final HashMap<String, List<AdEventObserver>> observers = new HashMap<String, List<AdEventObserver>>();

    public static synchronized AdObserverRegistry getInstance() {
        if (instance == null) {
            instance = new AdObserverRegistry();
        }
        return instance;
    }

    public synchronized void addObserver(String key, AdEventObserver observer) {
        List<AdEventObserver> list = observers.get(key);
        if (list == null) {
            list = new ArrayList<AdEventObserver>(2);
            observers.put(key, list);
        }
        // The same observer is stored at most once per key, so adding it again does not make it
        // get called twice.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(String key, AdEventObserver observer) {
        List<AdEventObserver> list = observers.get(key);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void dispatch(String key, Object data) {
        List<AdEventObserver> list;
        synchronized (this) {
            // The list is copied under the lock and the observers are called outside it. An
            // observer can therefore add or remove observers during update without a
            // ConcurrentModificationException, and without holding the lock.
            list = observers.containsKey(key) ? new ArrayList<AdEventObserver>(observers.get(key)) : null;
        }
        if (list != null) {
            for (AdEventObserver observer : list) {
                observer.update(key, data);
            }
        }
    }
}
