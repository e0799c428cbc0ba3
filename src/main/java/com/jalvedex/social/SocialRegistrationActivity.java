/*
 * A WebActivity whose default start page is "static_welcome" and whose loadBackable,
 * loadRequireSid and loadSupportMenu hooks all return false; onCreate only defers to the
 * superclass.
 */
package com.jalvedex.social;

import android.os.Bundle;

import com.jalvedex.web.WebActivity;

public class SocialRegistrationActivity extends WebActivity {
	@Override
	protected boolean loadBackable() {
		return false;
	}
	
	@Override
	protected boolean loadRequireSid() {
		return false;
	}
	
	@Override
	protected boolean loadSupportMenu() {
		return false;
	}

	@Override
	protected String getDefaultInitUrl() {
		return "static_welcome";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
