package com.jallatix.android;

public abstract interface IJallaTixAdViewListener
{
    public abstract void onJallaTixAdViewClick(Object paramObject);

    public abstract void onJallaTixAdViewClose(Object paramObject);

    public abstract void onJallaTixAdViewError(Object paramObject);

    public abstract void onJallaTixAdViewHide(Object paramObject);

    public abstract void onJallaTixAdViewShow(Object paramObject);

    public abstract void onJallaTixAdViewUpdate(Object paramObject);
}
