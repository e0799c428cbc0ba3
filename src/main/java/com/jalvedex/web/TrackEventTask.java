/*
 * Runnable that passes one analytics event, made of category, action, label and an integer value,
 * to Analytics.trackEvent.
 */
package com.jalvedex.web;

import com.jalvedex.si.Analytics;

final class TrackEventTask implements Runnable {
    private String category;
    private String action;
    private String label;
    private int value;

    TrackEventTask(String category, String action, String label, int value) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    @Override
    public final void run() {
        Analytics.trackEvent(category, action, label, value);
    }
}
