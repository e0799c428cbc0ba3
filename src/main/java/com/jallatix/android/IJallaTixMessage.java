/*
 * A contract for a message that builds its HTTP request, which may fail with I/O or key and
 * algorithm exceptions, and supplies a Runnable to carry it out.
 */
package com.jallatix.android;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.methods.HttpRequestBase;

public abstract interface IJallaTixMessage
{
    public abstract HttpRequestBase createHttpRequest()
            throws IOException, NoSuchAlgorithmException, InvalidKeyException;

    public abstract Runnable createMessageRunnable();
}
