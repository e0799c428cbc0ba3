/*
 * A callback pair that reports whether a JallaTixAction finished or failed.
 */
package com.jallatix.android;

public abstract interface IJallaTixActionCallback
{
    public abstract void onJallaTixActionError(JallaTixAction action);

    public abstract void onJallaTixActionFinish(JallaTixAction action);
}
