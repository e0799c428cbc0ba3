package com.jalvedex.web;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.jalvedex.si.AppContext;
import com.jalvedex.si.AppServices;
import com.jalvedex.si.FileDescriptorRef;

import java.io.FileNotFoundException;

/**
 * Serves the web cache's files, read-only, at the content URLs WebCache gives them. Its authority
 * is the app's package name followed by WebCache.AUTHORITY_SUFFIX.
 */
public class PapayaWebContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // The system may start the provider for another app's read before the SDK is initialised.
        if (AppContext.getApplicationContext() == null) AppContext.setApplicationContext(getContext());
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        FileDescriptorRef ref = AppServices.getWebCache().fdFromContentUrl(uri.toString());
        if (ref == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(ref.file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
