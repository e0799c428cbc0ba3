/*
 * Dialog click listener whose handler does nothing on any button.
 */
package com.jalvedex.web;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
