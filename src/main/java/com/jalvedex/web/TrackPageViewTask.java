/*
 * Runnable that reports a page view for the given page name to Analytics.
 */
package com.jalvedex.web;

import com.jalvedex.si.Analytics;

final class TrackPageViewTask implements Runnable {
    private String pageName;

    TrackPageViewTask(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public final void run() {
        Analytics.trackPageView(pageName);
    }
}
