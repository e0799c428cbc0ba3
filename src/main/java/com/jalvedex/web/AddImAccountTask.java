/*
 * Runnable that, when run, registers an IM account with the session from AppContext, using the
 * account type, name and password captured at construction.
 */
package com.jalvedex.web;

import com.jalvedex.si.AppContext;

final class AddImAccountTask implements Runnable {
    private int accountType;
    private String account;
    private String password;

    AddImAccountTask(int accountType, String account, String password) {
        this.accountType = accountType;
        this.account = account;
        this.password = password;
    }

    @Override
    public final void run() {
        AppContext.getSession().addIMAccount(accountType, account, password);
    }
}
