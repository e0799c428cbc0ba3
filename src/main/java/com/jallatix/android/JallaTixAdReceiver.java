package com.jallatix.android;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles package installs only. It reports them for packages that have a stored record.
 */
public class JallaTixAdReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())) {
			
			final String packageName = intent.getData().getSchemeSpecificPart();
			final JSONObject info = AdRecordStore.getRecord(packageName, true);
			
			if (info != null) {
				try {
					
					// A missing key throws JSONException, and non-numeric iso throws
					// NumberFormatException. Both are caught, and nothing is reported.
					final String adgroupid = info.getString("adgroupid");
					final String adid = info.getString("adid");
					final String token = info.getString("token");
					final String pid = info.getString("pid");
					final int iso = Integer.parseInt(info.getString("iso"));
					
					// The configured iso is an Integer, null while no config holds it.
					final Object value = JallaTixConfigureModule.getInstance().getValue("iso");
					
					JallaTixAction action = new JallaTixAction();
					// Event 2 is reported for every recorded install, before any launch.
					action.params.putString("event", "2");
					action.params.putString("adgroupid", adgroupid);
					action.params.putString("adid", adid);
					action.params.putString("token", token);
					action.params.putString("pid", pid);
					JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_CPA_Action, action);

					// The app is launched only when both the record and the configuration have iso
					// equal to 1. Event 3 follows only if startActivity returns normally.
					if (iso == 1 && Integer.valueOf(1).equals(value)) {
						Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
						// A package without a launcher activity is not launched, nor reported as launched.
						if (launchIntent == null) return;
						context.startActivity(launchIntent);
						
						action = new JallaTixAction();
						action.params.putString("event", "3");
						action.params.putString("adgroupid", adgroupid);
						action.params.putString("adid", adid);
						action.params.putString("token", token);
						action.params.putString("pid", pid);

						JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_CPA_Action, action);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

		}
	}

}
