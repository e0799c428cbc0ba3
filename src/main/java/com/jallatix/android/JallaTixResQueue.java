package com.jallatix.android;

import com.cydenia.http.HttpResTask;
import com.cydenia.http.HttpResponseListener;
import com.cydenia.http.HttpTask;
import com.cydenia.plugin.CydeNiaCallbackContext;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a queue of resources one after the other on a thread of its own (sendResQueue
 * [dir, {name: url, ...}]): each url is saved as dir/name. The page is answered once, when the queue
 * is done, with {name: saved} for each resource: status 1 when all were saved, 9 otherwise.
 */
final class JallaTixResQueue extends Thread {

	private final CydeNiaCallbackContext mCallback;

	private final File mDir;

	private final JSONObject mQueue;

	JallaTixResQueue(CydeNiaCallbackContext callback, String dir, JSONObject queue) {
		mCallback = callback;
		mDir = new File(dir);
		mQueue = queue;
	}

	@Override
	public void run() {
		JSONObject result = new JSONObject();
		boolean all = true;
		mDir.mkdirs();
		try {
			for (Iterator<String> names = mQueue.keys(); names.hasNext();) {
				String name = names.next();
				final boolean[] saved = new boolean[1];
				HttpResTask task = new HttpResTask(mQueue.getString(name), new File(mDir, name).getPath(), null, false);
				task.setOnResponseListener(new HttpResponseListener() {

					@Override
					public void onResponseSuccess(HttpTask task, Object result) {
						saved[0] = true;
					}

					@Override
					public void onResponseFail(HttpTask task, Object result) {
					}
				});
				task.run();
				result.put(name, saved[0]);
				all &= saved[0];
			}
		} catch (JSONException e) {
			all = false;
		}
		mCallback.sendCallbackValue(all ? 1 : 9, result);
	}
}
