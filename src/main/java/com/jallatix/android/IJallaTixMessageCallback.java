/*
 * A single callback invoked with a JallaTixMessage once that message finishes.
 */
package com.jallatix.android;

public abstract interface IJallaTixMessageCallback
{
    public abstract void onJallaTixMessageFinish(JallaTixMessage message);
}
