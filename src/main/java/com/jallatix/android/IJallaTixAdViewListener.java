/*
 * Receives ad-view lifecycle events, each with the originating object; AdJsBridge reports clicks
 * by passing itself rather than a view.
 */
package com.jallatix.android;

public abstract interface IJallaTixAdViewListener
{
    public abstract void onJallaTixAdViewClick(Object ad);

    public abstract void onJallaTixAdViewClose(Object ad);

    public abstract void onJallaTixAdViewError(Object ad);

    public abstract void onJallaTixAdViewHide(Object ad);

    public abstract void onJallaTixAdViewShow(Object ad);

    public abstract void onJallaTixAdViewUpdate(Object ad);
}
