/*
 * Builds the POST that asks the server at cfgurl for server info, adding a version field for
 * updates, and wraps itself in a runnable to be run.
 */
package com.jallatix.android;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JallaTixConfigureDomainMessage extends JallaTixReqMessage {

	@Override
	public HttpRequestBase createHttpRequest() {
		HttpPost post = null;
		try {
			// cfgurl and isupdate must both be in params; if either is missing, the JSONException
			// is caught and the method returns null instead of a request.
			post = new HttpPost(params.getString("cfgurl"));
			post.setHeader("Connection", "close");
			post.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			JSONObject obj = new JSONObject();
			obj.put("key", "abcdefghijklmnopqrstuvwxyz012345");
			obj.put("c", "svrinfo");
			boolean isupdate = params.getBoolean("isupdate");
			if (isupdate) {
				obj.put("f", "version");
			}
			// The body is the JSON object's text, with c set to svrinfo and, only when isupdate is
			// true, f set to version.
			post.setEntity(new StringEntity(obj.toString()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			post = null;
		} catch (JSONException e) {
			e.printStackTrace();
			post = null;
		} catch (Exception e) {
			e.printStackTrace();
			post = null;
		}
		return post;
	}

	@Override
	public Runnable createMessageRunnable() {
		return new HttpRequestRunnable(this);
	}

}
