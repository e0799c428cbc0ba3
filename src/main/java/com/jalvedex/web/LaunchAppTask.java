/*
 * Runnable that asks AppManager to launch the application whose package name was given at
 * construction.
 */
package com.jalvedex.web;

import com.jalvedex.service.AppManager;

final class LaunchAppTask implements Runnable {
    private String packageName;

    LaunchAppTask(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        AppManager.launchApplication(packageName);
    }
}
