/*
 * Runnable that closes every activity tracked by ActivityHelper when executed.
 */
package com.jalvedex.web;

import com.jalvedex.si.ActivityHelper;

final class FinishAllActivitiesTask implements Runnable {
    @Override
    public final void run() {
        ActivityHelper.finishAllActivities();
    }
}
