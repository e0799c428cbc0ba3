/*
 * Page-callable methods that store a contact, a calendar event or a reminder through AdStorage,
 * the reminder using the view's reminderMinutes. Each then calls the matching page callback once
 * the save call returns.
 */
package com.elrivo.adwoad;

final class WebViewJsBridge implements JsBridge {
	final AdWebView webView;

	WebViewJsBridge(final AdWebView aw) {webView = aw;}

	public final void adwoDoGetAddressBookInfo(String contact) {
		AdStorage.saveToAddressBook(webView.getContext(), contact);
		webView.loadUrl("javascript:adwoDidSaveToAddressBook();");
	}

	public final void adwoDoGetCalendarEventInfo(String event) {
		AdStorage.saveToCalendar(webView.getContext(), event);
		webView.loadUrl("javascript:adwoDidSaveToCalendar();");
	}

	public final void adwoDoGetReminderInfo(String event) {
		AdStorage.saveToReminder(webView.getContext(), webView.reminderMinutes, event);
		webView.loadUrl("javascript:adwoDidSaveToReminder();");
	}
}
