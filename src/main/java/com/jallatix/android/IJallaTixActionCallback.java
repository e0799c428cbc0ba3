package com.jallatix.android;

public abstract interface IJallaTixActionCallback
{
    public abstract void onJallaTixActionError(JallaTixAction paramJallaTixAction);

    public abstract void onJallaTixActionFinish(JallaTixAction paramJallaTixAction);
}
