/*
 * Declares two generic invoke methods that take a target and variadic arguments and return an
 * untyped result; the second may throw IntentSender.SendIntentException.
 */
package com.jallatix.android;

import android.content.IntentSender;

public abstract interface IAsauComponent {
   public abstract Object invokeContentMethod(Object name, String className, Class<?>[] types, Object... params);
   public abstract Object invokeSuperMethod(int name, Object... params) throws IntentSender.SendIntentException;
}
