/*
 * Runnable that starts a login attempt through the login manager held by AppContext.
 */
package com.jalvedex.web;

import com.jalvedex.si.AppContext;

final class TryLoginTask implements Runnable {
    @Override
    public final void run() {
        AppContext.loginManager.tryLogin();
    }
}
