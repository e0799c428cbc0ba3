/*
 * Dialog click listener that, on any button press, sends the stored message by SMS to the stored
 * number through the default SmsManager. A broadcast PendingIntent is attached as the sent intent.
 */
package com.jalvedex.web;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;

import com.jalvedex.si.AppContext;
import com.jalvedex.si.Logger;

final class SendSmsClickListener implements DialogInterface.OnClickListener {
	private String message;
	private String phoneNumber;

	SendSmsClickListener(String message, String phoneNumber) {
		this.message = message;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			Intent it = new Intent("papayamobile.ct.sms.send");
			// One PendingIntent, wrapping a broadcast of the custom action above, is passed as the
			// sent intent of every part.
			PendingIntent pi = PendingIntent.getBroadcast(AppContext.getApplicationContext(), 0, it, 0);

			// Messages over 70 characters are split by divideMessage and each part is sent on its
			// own. Messages of 70 or fewer go out in one send.
			if (message.length() > 70) {
				for (String msg : smsManager.divideMessage(message))
					smsManager.sendTextMessage(phoneNumber, null, msg, pi, null);
			} else
				smsManager.sendTextMessage(phoneNumber, null, message, pi, null);
		} catch (Exception e) {
			// Any exception, including one from a null message, is logged and the click otherwise
			// ends.
			Logger.e(e, "sms send failed %s", e.getMessage());
		}
	}
}
