package com.jallatix.android;

import android.net.Uri;
import android.os.Bundle;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * The tracking module: the actions pushed to it go to the slot of their id. 2011 asks for the track URL
 * the ad gave (trackUrl); 2012 sends a CPA event (event, adgroupid, adid, token, pid), and 2003 an event of
 * a word banner's ad (EventType, Token, AdID, AdGroupID, Tag, CustomData, PublisherID), as the query of a
 * GET to the address set with setCpaUrl (no default). An id with no slot is dropped.
 */
public final class JallaTixTrackModule extends JallaTixLogicModule {

	static JallaTixTrackModule sInstance;

	private static String sCpaUrl;

	private JallaTixTrackModule() {
		slotMap.put(JallaTixCode.Track_Template_Action, new JallaTixSlot() {

			@Override
			JallaTixMessage createMessage(JallaTixAction action) {
				return new TrackMessage(action.params.getString("trackUrl"), new Bundle());
			}
		});
		JallaTixSlot events = new JallaTixSlot() {

			@Override
			JallaTixMessage createMessage(JallaTixAction action) {
				return new TrackMessage(sCpaUrl, action.params);
			}
		};
		slotMap.put(JallaTixCode.Track_Stream_Action, events);
		slotMap.put(JallaTixCode.Track_CPA_Action, events);
	}

	static synchronized JallaTixTrackModule getInstance() {
		if (sInstance == null) {
			sInstance = new JallaTixTrackModule();
		}
		return sInstance;
	}

	/**
	 * The address of the server that takes the CPA events.
	 */
	public static void setCpaUrl(String url) {
		sCpaUrl = url;
	}

	/**
	 * A GET of the url with the parameters added to its query.
	 */
	private static final class TrackMessage extends JallaTixReqMessage {

		private final String mUrl;

		private final Bundle mQuery;

		TrackMessage(String url, Bundle query) {
			mUrl = url;
			mQuery = query;
		}

		@Override
		public HttpRequestBase createHttpRequest() {
			Uri.Builder builder = Uri.parse(mUrl).buildUpon();
			for (String key : mQuery.keySet()) {
				builder.appendQueryParameter(key, mQuery.getString(key));
			}
			return new HttpGet(builder.build().toString());
		}
	}
}
