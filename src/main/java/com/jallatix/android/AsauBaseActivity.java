/*
 * Turns an Activity into a shell that hands its lifecycle callbacks, input events and many
 * framework calls to a separate content object, reached by reflection. The concrete subclass
 * builds that object in initContent from a Bundle that carries this activity under the key
 * "component". That happens on the first onCreate or getSystemService call. Each override then
 * reads its own name from a stack trace and calls invokeContentMethod, which finds the same-named
 * method on the content object's AsauBaseActivityContent ancestor and runs it. invokeSuperMethod
 * exposes the Activity's own implementations behind numeric codes, and the small objectTo helpers
 * convert its loosely typed arguments.
 */
package com.jallatix.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.IntentSender.SendIntentException;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources.Theme;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Abstract shell whose only abstract member is initContent. It must be Serializable because the
 * instance puts itself into contentBundle with putSerializable. None of the overrides below calls
 * super directly; invokeSuperMethod is the one place in this class that reaches the Activity
 * implementations.
 */
abstract class AsauBaseActivity extends Activity implements IAsauComponent, Serializable{
	/**
	 * Created once per instance and reused. The only entry written by this class is "component",
	 * and it is written just before initContent reads the bundle.
	 */
	private Bundle contentBundle = new Bundle();
	/**
	 * Null until setContent obtains a non-null result from initContent. After that, this class
	 * never replaces it. Most forwarders read it without calling setContent, so they expect
	 * onCreate or getSystemService to have run first; with a null value, invokeContentMethod fails
	 * on obj.getClass().
	 */
	private Object mContent = null;
	
	/**
	 * The returned object must have, strictly above its own class, an ancestor whose simple name
	 * is AsauBaseActivityContent, or invokeContentMethod cannot find the target methods. Returning
	 * null leaves mContent null, and the next setContent call will call initContent again.
	 */
	public abstract Object initContent(Bundle Component);
	/**
	 * Lazy, idempotent initialiser. With a non-null mContent it does nothing, so initContent runs
	 * only once per instance as long as it returns a value.
	 */
	private void setContent(){
		if(mContent == null){
			// Stored before initContent runs, so the builder can read this activity back out of
			// the bundle under "component".
			contentBundle.putSerializable("component", this);
			mContent = initContent(contentBundle);
		}
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before the forwarding call, which dereferences mContent. If onCreate runs a
		// second time on the same instance, the existing content object is kept because setContent
		// checks for null.
		setContent();
		// The content method is picked by name, read from entry 0 of the stack trace of a
		// Throwable made here: on Android's runtime and on the JVM alike, that entry is the
		// overriding method itself, such as "onCreate" here. Every forwarder below uses the same
		// pattern. Moving the call into a shared helper would look up the helper's name instead.
		// Renaming a forwarder changes the name that is looked up.
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Bundle.class }, savedInstanceState);
	};
	/**
	 * getDeclaredMethod matches parameter types exactly, so argTypes must list the declared types
	 * and not subclasses. Here that is Intent.class for a method taking one Intent.
	 */
	@Override 
	protected void onNewIntent(Intent intent) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Intent.class }, intent);
	}
	/**
	 * The no-argument forwarders pass null for argTypes, which getDeclaredMethod treats as an
	 * empty parameter list. The varargs array is then empty, which suits Method.invoke on a method
	 * without parameters.
	 */
	@Override 
	protected void onStart() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	protected void onRestart() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	protected void onResume() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	protected void onPause() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	protected void onStop() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	protected void onDestroy() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	/**
	 * The result is turned into text and parsed. A returned Boolean true gives "true" and so true;
	 * a null result after a swallowed reflection failure gives "null" and so false. The int
	 * keyCode is boxed into the varargs array, and Method.invoke unboxes it for the int parameter
	 * named by int.class.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class , KeyEvent.class },keyCode , event)+"");
	}
	/**
	 * Forwards finish by name only. Whatever finishing happens depends on the content method,
	 * since super.finish is reached only through invokeSuperMethod code 120.
	 */
	@Override 
	public void finish() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	/**
	 * Three-argument lookup. The argTypes order must follow the declared parameter order, or
	 * getDeclaredMethod throws NoSuchMethodException, which is printed and swallowed.
	 */
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { ContextMenu.class,View.class,ContextMenuInfo.class }, menu, v, menuInfo);
	}
	/**
	 * The next several forwarders follow one pattern: the argTypes array picks the exact overload
	 * on the content class, and the arguments are passed in the same order.
	 */
	@Override 
	public void unregisterForContextMenu(View view) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { View.class }, view);
	}
	@Override 
	public void triggerSearch(String query, Bundle appSearchData) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { String.class , Bundle.class }, query , appSearchData);
	}
	@Override 
	public void takeKeyEvents(boolean get) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { boolean.class }, get);
	}
	/**
	 * startNextMatchingActivity has two overloads with the same name read from the stack trace.
	 * The argTypes array, here Intent and Bundle, is the only thing that tells them apart.
	 */
	@Override 
	public boolean startNextMatchingActivity(Intent intent, Bundle options) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Intent.class , Bundle.class },intent , options)+"");
	}
	@Override 
	public void stopManagingCursor(Cursor c) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Cursor.class }, c);
	}
	/**
	 * The two boolean parameters are boxed into the varargs array and unboxed again by
	 * Method.invoke, because argTypes names them as boolean.class.
	 */
	@Override 
	public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { String.class , boolean.class , Bundle.class , boolean.class }, initialQuery , selectInitialQuery , appSearchData , globalSearch);
	}
	@Override 
	public boolean startNextMatchingActivity(Intent intent) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Intent.class }, intent)+"");
	}
	/**
	 * The array is wrapped in a one-element Object array on purpose. Passed bare, an Intent[]
	 * would itself become the varargs array, since it is already an Object[]. Two intents would
	 * then arrive as two separate arguments to a method that takes one array.
	 */
	@Override 
	public void startActivities(Intent[] intents) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Intent[].class }, new Object[]{intents});
	}
	@Override 
	public void startActivity(Intent intent, Bundle options) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Intent.class , Bundle.class }, intent, options);
	}
	/**
	 * startManagingCursor and stopManagingCursor are forwarded by name with Cursor.class, so the
	 * content class must declare them with a Cursor parameter.
	 */
	@Override 
	public void startManagingCursor(Cursor c) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Cursor.class } , c);
	}
	@Override 
	public void startActivity(Intent intent) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Intent.class } , intent);
	}
	/**
	 * requestCode travels boxed as an Integer and is unboxed by Method.invoke, because argTypes
	 * declares int.class.
	 */
	@Override 
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Intent.class , int.class , Bundle.class } , intent, requestCode , options);
	}
	@Override 
	public void startActivityForResult(Intent intent, int requestCode) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Intent.class , int.class } , intent, requestCode);
	}
	@Override 
	public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Activity.class , Intent.class , int.class , Bundle.class } , child, intent, requestCode, options);
	}
	@Override 
	public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Activity.class , Intent.class , int.class } , child, intent, requestCode);
	}
	/**
	 * A content method that returns a Boolean gives its value; any other result, null included,
	 * reads as false unless its text is "true" in any letter case.
	 */
	@Override 
	public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Intent.class , int.class , Bundle.class } , intent, requestCode, options)+"");
	}
	@Override 
	public boolean startActivityIfNeeded(Intent intent, int requestCode) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Intent.class , int.class } , intent, requestCode)+"");
	}
	/**
	 * SendIntentException is declared here, but a checked exception thrown by the content method
	 * is wrapped by reflection. invokeContentMethod prints it and returns null, so it does not
	 * come out of this forwarder.
	 */
	@Override 
	public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws SendIntentException {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { IntentSender.class , Intent.class , int.class , int.class , int.class , Bundle.class } , intent , fillInIntent, flagsMask, flagsValues, extraFlags, options);
	}
	@Override 
	public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws SendIntentException {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { IntentSender.class , Intent.class , int.class , int.class , int.class} , intent , fillInIntent, flagsMask, flagsValues, extraFlags);
	}
	/**
	 * Like the other intent-sender forwarders, this one differs from its sibling overload only by
	 * the trailing Bundle entry in argTypes.
	 */
	@Override 
	public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws SendIntentException {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { IntentSender.class , int.class , Intent.class , int.class , int.class , int.class , Bundle.class } , intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
	}
	@Override 
	public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws SendIntentException {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { IntentSender.class , int.class , Intent.class , int.class , int.class , int.class} , intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
	}
	@Override 
	public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws SendIntentException {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Activity.class , IntentSender.class , int.class , Intent.class , int.class , int.class , int.class , Bundle.class } , child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
	}
	@Override 
	public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws SendIntentException {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Activity.class , IntentSender.class , int.class , Intent.class , int.class , int.class , int.class} , child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
	}
	/**
	 * The setters below forward their one value and return nothing. Any effect on the real
	 * activity depends on the content method.
	 */
	@Override 
	public void setIntent(Intent newIntent) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Intent.class} , newIntent);
	}
	@Override 
	public void setVisible(boolean visible) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { boolean.class} , visible);
	}
	@Override 
	public void setRequestedOrientation(int requestedOrientation) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class} , requestedOrientation);
	}
	/**
	 * setTitle has two overloads, CharSequence and int, and argTypes again selects the one to look
	 * up.
	 */
	@Override 
	public void setTitle(CharSequence title) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { CharSequence.class} , title);
	}
	@Override 
	public void setTitle(int titleId) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class } , titleId);
	}
	@Override 
	public void setTitleColor(int textColor) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class} , textColor);
	}
	/**
	 * The if has no braces and guards only the forwarding call. Below API 18 (JELLY_BEAN_MR2) the
	 * call is dropped and the content method is not reached.
	 */
	@Override 
	public void setImmersive(boolean i) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { boolean.class} , i);
	}
	/**
	 * Below API 16 the content method is not called and the result is false. On newer systems the
	 * text-and-parse conversion applies, so a null result is also false.
	 */
	@Override 
	public boolean shouldUpRecreateTask(Intent targetIntent) {
		return checkVersion(Build.VERSION_CODES.JELLY_BEAN)?Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Intent.class} , targetIntent) + ""):false;
	}
	/**
	 * Unlike the single-argument overload, the array can be passed bare here: with two arguments
	 * the compiler builds the varargs array itself, and the Intent[] becomes its first element.
	 */
	@Override 
	public void startActivities(Intent[] intents, Bundle options) {
		if(checkVersion(Build.VERSION_CODES.JELLY_BEAN))
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Intent[].class , Bundle.class} , intents, options);
	}
	@Override 
	protected void onUserLeaveHint() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	/**
	 * Gated on API 14 (ICE_CREAM_SANDWICH). On older systems the level value is dropped.
	 */
	@Override 
	public void onTrimMemory(int level) {
		if(checkVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH))
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class} , level);
	}
	/**
	 * Three setContentView overloads share one name. LayoutParams here is ViewGroup.LayoutParams
	 * from the imports, and the lookup must use that exact class.
	 */
	@Override 
	public void setContentView(int layoutResID) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class} , layoutResID);
	}
	@Override 
	public void setContentView(View view) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { View.class} , view);
	}
	@Override 
	public void setContentView(View view, LayoutParams params) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { View.class , LayoutParams.class} , view , params);
	}
	/**
	 * Gated on API 11 (HONEYCOMB). Below that the flag is not forwarded.
	 */
	@Override 
	public void setFinishOnTouchOutside(boolean finish) {
		if(checkVersion(Build.VERSION_CODES.HONEYCOMB))
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { boolean.class} , finish);
	}
	@Override 
	public void onUserInteraction() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	/**
	 * argTypes names WindowManager.LayoutParams, which is a different class from the imported
	 * ViewGroup.LayoutParams. A content method declared with the other one would not match.
	 */
	@Override 
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { WindowManager.LayoutParams.class} , params);
	}
	@Override 
	public void onWindowFocusChanged(boolean hasFocus) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { boolean.class} , hasFocus);
	}
	@Override 
	public void openOptionsMenu() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public void registerForContextMenu(View view) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { View.class} , view);
	}
	@Override 
	public void openContextMenu(View view) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { View.class} , view);
	}
	@Override 
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class , int.class} , enterAnim, exitAnim);
	}
	@Override 
	public void recreate() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	/**
	 * Both instance-state callbacks forward the Bundle unchanged. Anything the content method
	 * writes into outState goes into that same object.
	 */
	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Bundle.class} , savedInstanceState);
	}
	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Bundle.class} , outState);
	}
	/**
	 * The raw result is returned without conversion, so null from a failed lookup and null from
	 * the content method look the same to the framework.
	 */
	@Override 
	public Object onRetainNonConfigurationInstance() {
		return invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	/**
	 * The touch, trackball and panel forwarders that follow return false when the lookup fails,
	 * because "null" parses to false.
	 */
	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { MotionEvent.class} , event) + "");
	}
	@Override 
	public boolean onTrackballEvent(MotionEvent event) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { MotionEvent.class} , event) + "");
	}
	@Override 
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class , View.class , Menu.class} , featureId, view, menu) + "");
	}
	@Override 
	public boolean onPrepareOptionsMenu(Menu menu) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Menu.class} , menu) + "");
	}
	/**
	 * Gated on API 18 (JELLY_BEAN_MR2). Below it the assist Bundle is left as the framework passed
	 * it.
	 */
	@Override 
	public void onProvideAssistData(Bundle data) {
		if(checkVersion(Build.VERSION_CODES.JELLY_BEAN_MR2))
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Bundle.class} , data);
	}
	@Override 
	public boolean onSearchRequested() {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null) + "");
	}
	@Override 
	protected void onTitleChanged(CharSequence title, int color) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { CharSequence.class , int.class} , title, color);
	}
	@Override 
	public boolean onNavigateUpFromChild(Activity child) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Activity.class} , child) + "");
	}
	/**
	 * onPostCreate goes straight to the content object. Nothing here calls setContent again, so it
	 * relies on onCreate having set mContent.
	 */
	@Override 
	protected void onPostCreate(Bundle savedInstanceState) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Bundle.class} , savedInstanceState);
	}
	@Override 
	protected void onPostResume() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public void onPanelClosed(int featureId, Menu menu) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class , Menu.class} , featureId, menu);
	}
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { MenuItem.class} , item) + "");
	}
	@Override 
	public void onOptionsMenuClosed(Menu menu) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Menu.class} , menu);
	}
	/**
	 * The deprecated dialog callbacks are forwarded by name like the rest. The two-argument and
	 * three-argument forms are told apart by the Bundle entry in argTypes.
	 */
	@SuppressWarnings("deprecation")
	@Override 
	protected void onPrepareDialog(int id, Dialog dialog) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class , Dialog.class} , id, dialog);
	}
	@SuppressWarnings("deprecation")
	@Override 
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class , Dialog.class , Bundle.class} , id, dialog, args);
	}
	@Override 
	public void onLowMemory() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class , KeyEvent.class} , keyCode, event) + "");
	}
	@Override 
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class , KeyEvent.class} , keyCode, event) + "");
	}
	@Override 
	public boolean onKeyMultiple(int keyCode, int repeatCount,KeyEvent event) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class , int.class , KeyEvent.class} , keyCode, repeatCount, event) + "");
	}
	/**
	 * Below API 11 the content method is skipped and false is returned. Otherwise a null result
	 * also becomes false.
	 */
	@Override 
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		return checkVersion(Build.VERSION_CODES.HONEYCOMB)?Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class , KeyEvent.class} , keyCode, event) + ""):false;
	}
	/**
	 * Same gate pattern with API 12 (HONEYCOMB_MR1). The content method is skipped on older
	 * systems.
	 */
	@Override 
	public boolean onGenericMotionEvent(MotionEvent event) {
		return checkVersion(Build.VERSION_CODES.HONEYCOMB_MR1)?Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { MotionEvent.class} , event) + ""):false;
	}
	@Override 
	public void onDetachedFromWindow() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public boolean onMenuOpened(int featureId, Menu menu) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class , Menu.class} , featureId, menu) + "");
	}
	@Override 
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class , MenuItem.class} , featureId, item) + "");
	}
	@Override 
	public boolean onNavigateUp() {
		return checkVersion(Build.VERSION_CODES.JELLY_BEAN)?Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null) + ""):false;
	}
	@Override 
	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Bitmap.class , Canvas.class} , outBitmap, canvas) + "");
	}
	/**
	 * A plain cast. A null result passes through as null, and a returned object that is not a
	 * CharSequence throws ClassCastException here.
	 */
	@Override 
	public CharSequence onCreateDescription() {
		return (CharSequence)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	/**
	 * The factory forwarders below cast the result to View, Dialog or Menu-related types. Null
	 * means either that the content method returned null or that the lookup failed.
	 */
	@Override 
	public View onCreatePanelView(int featureId) {
		return (View)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class} , featureId);
	}
	@Override 
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class , Menu.class} , featureId, menu) + "");
	}
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Menu.class} , menu) + "");
	}
	@Override 
	protected Dialog onCreateDialog(int id) {
		return (Dialog)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class} , id);
	}
	@Override 
	protected Dialog onCreateDialog(int id, Bundle args) {
		return (Dialog)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class , Bundle.class} , id, args);
	}
	/**
	 * Of the two onCreateView overloads, the three-argument one forwards on every version. The
	 * four-argument one below returns null under API 11 without calling the content method.
	 */
	@Override 
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return (View)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { String.class , Context.class , AttributeSet.class} , name, context, attrs);
	}
	@Override 
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return Build.VERSION.SDK_INT>=11?(View)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { View.class , String.class , Context.class , AttributeSet.class} , parent, name, context, attrs):null;
	}
	/**
	 * The Configuration object is forwarded unchanged.
	 */
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Configuration.class} , newConfig);
	}
	@Override 
	public void onBackPressed() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public void onContentChanged() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public void onAttachedToWindow() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public boolean onContextItemSelected(MenuItem item) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { MenuItem.class} , item) + "");
	}
	@Override 
	public void onContextMenuClosed(Menu menu) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Menu.class} , menu);
	}
	@Override 
	protected void onApplyThemeResource(Theme theme, int resid, boolean first) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Theme.class , int.class , boolean.class} , theme, resid, first);
	}
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class , int.class , Intent.class} , requestCode, resultCode, data);
	}
	@Override 
	protected void onChildTitleChanged(Activity childActivity,
			CharSequence title) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Activity.class , CharSequence.class} , childActivity, title);
	}
	/**
	 * Both checks use literal API levels: 11 for isChangingConfigurations and 17 for isDestroyed.
	 * Below them the answer is false without a content call.
	 */
	@Override 
	public boolean isChangingConfigurations() {
		return Build.VERSION.SDK_INT>=11?Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null) + ""):false;
	}
	@Override 
	public boolean isDestroyed() {
		return Build.VERSION.SDK_INT>=17?Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null) + ""):false;
	}
	@Override 
	public boolean isFinishing() {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null) + "");
	}
	@Override 
	public boolean isTaskRoot() {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null) + "");
	}
	@Override 
	public boolean moveTaskToBack(boolean nonRoot) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { boolean.class} , nonRoot) + "");
	}
	/**
	 * API 18 is required here; on older systems false is returned directly.
	 */
	@Override 
	public boolean isImmersive() {
		return Build.VERSION.SDK_INT>=18?Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null) + ""):false;
	}
	/**
	 * Both navigate-up forwarders require API 16 and otherwise return false.
	 */
	@Override 
	public boolean navigateUpTo(Intent upIntent) {
		return Build.VERSION.SDK_INT>=16?Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Intent.class} , upIntent) + ""):false;
	}
	@Override 
	public boolean navigateUpToFromChild(Activity child, Intent upIntent) {
		return Build.VERSION.SDK_INT>=16?Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Activity.class , Intent.class} , child, upIntent) + ""):false;
	}
	/**
	 * The getters below return whatever the content method gives, only cast. A null result,
	 * including one from a swallowed reflection failure, reaches the framework as null.
	 */
	@Override 
	public MenuInflater getMenuInflater() {
		return (MenuInflater)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public Intent getParentActivityIntent() {
		return (Intent)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public WindowManager getWindowManager() {
		return (WindowManager)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public Window getWindow() {
		return (Window)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public boolean hasWindowFocus() {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null) + "");
	}
	@Override 
	public void invalidateOptionsMenu() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	/**
	 * Integer.valueOf parses the text of the result. A returned Integer 1 gives "1" and then 1,
	 * but a null result gives "null" and throws NumberFormatException. The content method must
	 * therefore return a non-null number. The same holds for getTaskId and
	 * getChangingConfigurations.
	 */
	@Override 
	public int getRequestedOrientation() {
		return Integer.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null) + "");
	}
	@Override 
	public int getTaskId() {
		return Integer.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null) + "");
	}
	@Override 
	public SharedPreferences getPreferences(int mode) {
		return (SharedPreferences)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class} , mode);
	}
	@Override 
	public Intent getIntent() {
		return (Intent)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public View getCurrentFocus() {
		return (View) invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@SuppressWarnings("deprecation")
	@Override 
	public Object getLastNonConfigurationInstance() {
		return invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public LayoutInflater getLayoutInflater() {
		return (LayoutInflater)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	/**
	 * Concatenation turns the result into text, so a null from the content method comes back as
	 * the four-letter string "null" and not as null. getCallingPackage below works the same way.
	 */
	@Override 
	public String getLocalClassName() {
		return invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null)+"";
	}
	@Override 
	public ComponentName getComponentName() {
		return (ComponentName) invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public int getChangingConfigurations() {
		return Integer.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null) + "");
	}
	@Override 
	public String getCallingPackage() {
		return invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null)+"";
	}
	@Override 
	public ComponentName getCallingActivity() {
		return (ComponentName)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public void finishFromChild(Activity child) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Activity.class} , child);
	}
	/**
	 * Every view lookup by id goes through reflection and the cast. A failed lookup returns null,
	 * exactly as a missing view would.
	 */
	@Override 
	public View findViewById(int id) {
		return (View)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class} , id);
	}
	@Override 
	public void finishActivity(int requestCode) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class} , requestCode);
	}
	@Override 
	public void finishActivityFromChild(Activity child, int requestCode) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { Activity.class , int.class} , child, requestCode);
	}
	/**
	 * String[].class must be listed as the last argType. The String[] args value is passed as one
	 * element because other arguments precede it.
	 */
	@Override 
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer,
			String[] args) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { String.class , FileDescriptor.class , PrintWriter.class , String[].class} , prefix, fd, writer, args);
	}
	/**
	 * Braced gate on API 16. Below it finishAffinity does nothing at all.
	 */
	@Override 
	public void finishAffinity() {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
		}
	}
	/**
	 * The dispatch forwarders decide whether an event counts as consumed by the text-and-parse
	 * conversion. A null result or a failure gives false.
	 */
	@Override 
	public boolean dispatchKeyEvent(KeyEvent event) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { KeyEvent.class} , event) + "");
	}
	@Override 
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		return Build.VERSION.SDK_INT>=11?Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { KeyEvent.class} , event) + ""):false;
	}
	@Override 
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { MotionEvent.class} , ev) + "");
	}
	@Override 
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { MotionEvent.class} , ev) + "");
	}
	@Override 
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { AccessibilityEvent.class} , event) + "");
	}
	@Override 
	public void addContentView(View view, LayoutParams params) {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { View.class , LayoutParams.class} , view, params);
	}
	/**
	 * API 12 gate written as a literal. Below it the event is reported as not consumed.
	 */
	@Override 
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		return Build.VERSION.SDK_INT>=12?Boolean.valueOf(invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { MotionEvent.class} , ev)+""):false;
	}
	@Override 
	public void closeOptionsMenu() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	@Override 
	public void closeContextMenu() {
		invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),null);
	}
	/**
	 * Cast result. The three parameters keep the order int, Intent, int in both argTypes and the
	 * argument list.
	 */
	@Override 
	public PendingIntent createPendingResult(int requestCode, Intent data,
			int flags) {
		return (PendingIntent)invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { int.class, Intent.class, int.class}, requestCode, data, flags);
	}
	@Override 
	public Object getSystemService(String name) {
		// Besides onCreate, this is the other entry that builds the content object. A
		// getSystemService call that arrives before onCreate therefore still finds a non-null
		// mContent.
		setContent();
		return invokeContentMethod(mContent,new Throwable().getStackTrace()[0].getMethodName(),new Class[] { String.class }, name);
	}
	// Calls the Activity implementation selected by a numeric method code.
	@Override 
	public Object invokeSuperMethod(int methodName,Object[] args) throws SendIntentException {
		// Each code maps to one Activity method. args must hold that method's arguments in
		// declared order, with at least as many entries as it takes; codes without parameters
		// ignore args. Codes that return a result give it boxed, such as a boolean as Boolean.
		// Void codes break and fall through to the final null. A SendIntentException from the
		// intent-sender calls propagates, since this method declares it.
		switch(methodName){
		// Code 10 is the only path in this class to Activity.onCreate, because the onCreate
		// override above forwards without calling super.
		case 10:
			super.onCreate((Bundle)args[0]);
			break;
		case 15:
			super.onNewIntent((Intent)args[0]);
			break;
		case 20:
			super.onStart();
			break;
		case 25:
			super.onRestart();
			break;
		case 30:
			super.onResume();
			break;
		case 40:
			super.onPause();
			break;
		case 50:
			super.onStop();
			break;
		case 60:
			super.onDestroy();
			break;
		// keyCode is parsed from the text of args[0], so an Integer 4 or the string "4" both give
		// 4. A null gives "null" and throws NumberFormatException.
		case 100:
			return super.onKeyDown(Integer.valueOf(String.valueOf(args[0])), (KeyEvent)args[1]);
		case 110:
			super.onCreateContextMenu((ContextMenu)args[0], (View)args[1], (ContextMenuInfo)args[2]);
			break;
		case 120:
			super.finish();
			break;
		case 130:
			super.unregisterForContextMenu((View)args[0]);
			break;
		// String.valueOf turns a null query into the text "null" before it reaches
		// super.triggerSearch.
		case 135:
			super.triggerSearch(String.valueOf(args[0]), (Bundle)args[1]);
			break;
		case 140:
			// Only text equal to "true" in any letter case enables key events. Any other value,
			// null included, passes false.
			super.takeKeyEvents(Boolean.valueOf(args[0]+""));
			break;
		case 145:
			// The boolean is turned into text and parsed back, so the caller receives a Boolean
			// object.
			return Boolean.valueOf(super.startNextMatchingActivity((Intent)args[0])+"");
		case 150:
			super.stopManagingCursor((Cursor)args[0]);
			break;
		case 155:
			super.startSearch(String.valueOf(args[0]), objectToBoolean(args[1]), objectToBundle(args[2]), objectToBoolean(args[3]));
			break;
		case 160:
			return Boolean.valueOf(super.startNextMatchingActivity((Intent)args[0], (Bundle)args[1])+"");
		case 165:
			// The if has no braces and guards only the super call. Below API 16 the break still
			// runs and the method returns null.
			if(checkVersion(Build.VERSION_CODES.JELLY_BEAN))
			super.startActivities((Intent[])args[0], (Bundle)args[1]);
			break;
		case 170:
			super.startActivity((Intent)args[0]);
			break;
		case 175:
			super.startManagingCursor((Cursor)args[0]);
			break;
		case 180:
			// startActivity with options runs only on API 16 or later. On older systems this code
			// does nothing and returns null.
			if(checkVersion(Build.VERSION_CODES.JELLY_BEAN))
			super.startActivity((Intent)args[0], (Bundle)args[1]);
			break;
		case 185:
			// requestCode is parsed from the text of args[1], so any value whose text is a valid
			// int is accepted.
			super.startActivityForResult((Intent)args[0], Integer.valueOf(args[1]+""));
			break;
		case 190:
			if(checkVersion(Build.VERSION_CODES.JELLY_BEAN))
			super.startActivityForResult((Intent)args[0], Integer.valueOf(args[1]+""), (Bundle)args[2]);
			break;
		case 195:
			if(checkVersion(Build.VERSION_CODES.JELLY_BEAN))
			super.startActivityFromChild((Activity)args[0], (Intent)args[1], Integer.valueOf(args[2]+""), (Bundle)args[3]);
			break;
		case 200:
			super.startActivityFromChild((Activity)args[0], (Intent)args[1], Integer.valueOf(args[2]+""));
			break;
		case 215:
			// This overload is not version-gated and returns the autoboxed result.
			return super.startActivityIfNeeded((Intent)args[0], objectToInt(args[1]));
		case 220:
			// Below API 16 the result is null, which tells the caller the call was skipped.
			// Boolean.valueOf keeps both branches of the conditional a Boolean.
			return checkVersion(Build.VERSION_CODES.JELLY_BEAN)?Boolean.valueOf(super.startActivityIfNeeded((Intent)args[0], objectToInt(args[1]), (Bundle)args[2])):null;
		case 225:
			if(checkVersion(Build.VERSION_CODES.JELLY_BEAN))
			super.startIntentSender((IntentSender)args[0], (Intent)args[1], objectToInt(args[2]), objectToInt(args[3]), objectToInt(args[4]), (Bundle)args[5]);
			break;
		case 230:
			super.startIntentSender((IntentSender)args[0], (Intent)args[1], objectToInt(args[2]), objectToInt(args[3]), objectToInt(args[4]));
			break;
		case 235:
			if(checkVersion(Build.VERSION_CODES.JELLY_BEAN))
			super.startIntentSenderForResult((IntentSender)args[0], objectToInt(args[1]), objectToIntent(args[2]), objectToInt(args[3]), objectToInt(args[4]), objectToInt(args[5]), objectToBundle(args[6]));
			break;
		case 240:
			super.startIntentSenderForResult((IntentSender)args[0], objectToInt(args[1]), objectToIntent(args[2]), objectToInt(args[3]), objectToInt(args[4]), objectToInt(args[5]));
			break;
		case 245:
			super.startIntentSenderFromChild((Activity)args[0], (IntentSender)args[1], objectToInt(args[2]), objectToIntent(args[3]), objectToInt(args[4]), objectToInt(args[5]), objectToInt(args[6]));
			break;
		case 250:
			if(checkVersion(Build.VERSION_CODES.JELLY_BEAN))
			super.startIntentSenderFromChild((Activity)args[0], (IntentSender)args[1], objectToInt(args[2]), objectToIntent(args[3]), objectToInt(args[4]), objectToInt(args[5]), objectToInt(args[6]),objectToBundle( args[7]));
			break;
		case 255:
			// The setter codes from here to 285 convert their values with the objectTo helpers.
			// Ints and booleans are parsed from text; Intents and Bundles are cast.
			super.setIntent(objectToIntent(args[0]));
			break;
		case 260:
			super.setVisible(objectToBoolean(args[0]));
			break;
		case 265:
			super.setRequestedOrientation(objectToInt(args[0]));
			break;
		case 270:
			super.setTitle((CharSequence)args[0]);
			break;
		case 275:
			super.setTitle(objectToInt(args[0]));
			break;
		case 280:
			super.setTitleColor(objectToInt(args[0]));
			break;
		case 285:
			if(checkVersion(Build.VERSION_CODES.JELLY_BEAN_MR2))
			super.setImmersive(objectToBoolean(args[0]));
			break;
		case 290:
			// Below API 16 the result is null and not false.
			return checkVersion(Build.VERSION_CODES.JELLY_BEAN)?Boolean.valueOf(super.shouldUpRecreateTask(objectToIntent(args[0]))):null;
		case 300:
			if(checkVersion(Build.VERSION_CODES.HONEYCOMB))
			super.startActivities((Intent[])args[0]);
			break;
		case 305:
			super.onUserLeaveHint();
			break;
		case 310:
			if(checkVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH))
			super.onTrimMemory(objectToInt(args[0]));
			break;
		case 315:
			super.setContentView(objectToInt(args[0]));
			break;
		case 320:
			super.setContentView((View)args[0]);
			break;
		case 325:
			super.setContentView((View)args[0],(LayoutParams)args[1]);
			break;
		case 330:
			if(checkVersion(Build.VERSION_CODES.HONEYCOMB))
			super.setFinishOnTouchOutside(objectToBoolean(args[0]));
			break;
		case 335:
			super.onUserInteraction();
			break;
		case 340:
			super.onWindowAttributesChanged((WindowManager.LayoutParams)args[0]);
			break;
		case 345:
			super.onWindowFocusChanged(objectToBoolean(args[0]));
			break;
		case 350:
			super.openOptionsMenu();
			break;
		case 355:
			super.registerForContextMenu((View)args[0]);
			break;
		case 360:
			super.openContextMenu((View)args[0]);
			break;
		case 365:
			super.overridePendingTransition(objectToInt(args[0]), objectToInt(args[1]));
			break;
		case 370:
			if(checkVersion(Build.VERSION_CODES.HONEYCOMB))
			super.recreate();
			break;
		case 380:
			super.onRestoreInstanceState(objectToBundle(args[0]));
			break;
		case 385:
			super.onSaveInstanceState(objectToBundle(args[0]));
			break;
		case 390:
			// Returned as is. No cast is needed because the return type is Object.
			return super.onRetainNonConfigurationInstance();
		case 395:
			// The event codes from 395 on return the super result autoboxed.
			return super.onTouchEvent((MotionEvent)args[0]);
		case 400:
			return super.onTrackballEvent((MotionEvent)args[0]);
		case 405:
			return super.onPreparePanel(objectToInt(args[0]), (View)args[1], (Menu)args[2]);
		case 410:
			return super.onPrepareOptionsMenu((Menu)args[0]);
		case 415:
			if(checkVersion(Build.VERSION_CODES.JELLY_BEAN_MR2))
			super.onProvideAssistData(objectToBundle(args[0]));
			break;
		case 420:
			return super.onSearchRequested();
		case 425:
			super.onTitleChanged((CharSequence)args[0], objectToInt(args[1]));
			break;
		case 430:
			// The version-gated boolean codes return null on older systems, and a real Boolean
			// otherwise.
			return checkVersion(Build.VERSION_CODES.JELLY_BEAN)?Boolean.valueOf(super.onNavigateUpFromChild((Activity)args[0])):null;
		case 435:
			super.onPostCreate(objectToBundle(args[0]));
			break;
		case 440:
			super.onPostResume();
			break;
		case 445:
			super.onPanelClosed(objectToInt(args[0]), (Menu)args[1]);
			break;
		case 450:
			return super.onOptionsItemSelected((MenuItem)args[0]);
		case 455:
			super.onOptionsMenuClosed((Menu)args[0]);
			break;
		case 460:
			super.onPrepareDialog(objectToInt(args[0]), (Dialog) args[1]);
			break;
		case 465:
			super.onPrepareDialog(objectToInt(args[0]), (Dialog)args[1], objectToBundle(args[2]));
			break;
		case 475:
			super.onLowMemory();
			break;
		case 480:
			return super.onKeyLongPress(objectToInt(args[0]), (KeyEvent)args[1]);
		case 485:
			return super.onKeyUp(objectToInt(args[0]), (KeyEvent)args[1]);
		case 490:
			return super.onKeyMultiple(objectToInt(args[0]), objectToInt(args[1]), (KeyEvent)args[2]);
		case 495:
			return checkVersion(Build.VERSION_CODES.HONEYCOMB)?Boolean.valueOf(super.onKeyShortcut(objectToInt(args[0]), (KeyEvent)args[1])):null;
		case 500:
			return checkVersion(Build.VERSION_CODES.HONEYCOMB_MR1)?Boolean.valueOf(super.onGenericMotionEvent((MotionEvent)args[0])):null;
		case 505:
			super.onDetachedFromWindow();
			break;
		case 510:
			return super.onMenuOpened(objectToInt(args[0]), (Menu)args[1]);
		case 515:
			return super.onMenuItemSelected(objectToInt(args[0]), (MenuItem)args[1]);
		case 520:
			return checkVersion(Build.VERSION_CODES.JELLY_BEAN)?Boolean.valueOf(super.onNavigateUp()):null;
		case 525:
			return super.onCreateThumbnail((Bitmap)args[0], (Canvas)args[1]);
		case 530:
			// Codes 530 to 570 return the super factory results, which may be null.
			return super.onCreateDescription();
		case 535:
			return super.onCreatePanelView(objectToInt(args[0]));
		case 540:
			return super.onCreatePanelMenu(objectToInt(args[0]), (Menu)args[1]);
		case 545:
			return super.onCreateOptionsMenu((Menu)args[0]);
		case 550:
			return  super.onCreateDialog(objectToInt(args[0]));
		case 555:
			return  super.onCreateDialog(objectToInt(args[0]), objectToBundle(args[1]));
		case 565:
			// Code 565 is the four-argument onCreateView and needs API 11. Code 570 is the
			// three-argument form and has no gate.
			return checkVersion(Build.VERSION_CODES.HONEYCOMB)?super.onCreateView((View)args[0], String.valueOf(args[1]), (Context)args[2], (AttributeSet)args[3]):null;
		case 570:
			return  super.onCreateView(String.valueOf(args[0]), (Context)args[1], (AttributeSet)args[2]);
		case 575:
			super.onConfigurationChanged((Configuration)args[0]);
			break;
		case 585:
			super.onBackPressed();
			break;
		case 590:
			super.onContentChanged();
			break;
		case 595:
			super.onAttachedToWindow();
			break;
		case 600:
			return super.onContextItemSelected((MenuItem)args[0]);
		case 605:
			super.onContextMenuClosed((Menu)args[0]);
			break;
		case 610:
			// args[1] must read as an int and args[2] as a boolean once turned into text.
			super.onApplyThemeResource((Theme)args[0], objectToInt(args[1]), objectToBoolean(args[2]));
			break;
		case 615:
			// The result code and request code are parsed from text, and the Intent is cast.
			super.onActivityResult(objectToInt(args[0]), objectToInt(args[1]), objectToIntent(args[2]));
			break;
		case 620:
			super.onChildTitleChanged((Activity)args[0], (CharSequence)args[1]);
			break;
		case 625:
			return checkVersion(Build.VERSION_CODES.HONEYCOMB)?Boolean.valueOf(super.isChangingConfigurations()):null;
		case 630:
			// isDestroyed needs API 17 (JELLY_BEAN_MR1) here. Below it the result is null.
			return checkVersion(Build.VERSION_CODES.JELLY_BEAN_MR1)?Boolean.valueOf(super.isDestroyed()):null;
		case 635:
			return super.isFinishing();
		case 640:
			return super.isTaskRoot();
		case 645:
			return super.moveTaskToBack(objectToBoolean(args[0]));
		case 650:
			// isImmersive needs API 18. Below it the result is null.
			return checkVersion(Build.VERSION_CODES.JELLY_BEAN_MR2)?Boolean.valueOf(super.isImmersive()):null;
		case 655:
			return checkVersion(Build.VERSION_CODES.JELLY_BEAN)?Boolean.valueOf(super.navigateUpTo(objectToIntent(args[0]))):null;
		case 660:
			return checkVersion(Build.VERSION_CODES.JELLY_BEAN)?Boolean.valueOf(super.navigateUpToFromChild((Activity)args[0], objectToIntent(args[1]))):null;
		case 675:
			// The getter codes from 675 on return the framework objects directly. Code 680 is the
			// only one in this group gated on API 16.
			return super.getMenuInflater();
		case 680:
			return checkVersion(Build.VERSION_CODES.JELLY_BEAN)?super.getParentActivityIntent():null;
		case 685:
			return super.getWindowManager();
		case 690:
			return super.getWindow();
		case 695:
			return super.hasWindowFocus();
		case 700:
			if(checkVersion(Build.VERSION_CODES.HONEYCOMB))
			super.invalidateOptionsMenu();
			break;
		case 705:
			return super.getRequestedOrientation();
		case 710:
			return super.getTaskId();
		case 715:
			return super.getPreferences(objectToInt(args[0]));
		case 720:
			// Code 720 calls super.getSystemService. It does not go through the override above, so
			// setContent is not triggered.
			return super.getSystemService(String.valueOf(args[0]));
		case 725:
			return super.getIntent();
		case 730:
			// This class does not override getLoaderManager, getFragmentManager or getActionBar.
			// Codes 730, 745 and 770 therefore give the same result as a direct call on API 11 and
			// later, and null below it.
			return checkVersion(Build.VERSION_CODES.HONEYCOMB)?super.getLoaderManager():null;
		case 735:
			return super.getCurrentFocus();
		case 740:
			return super.getLastNonConfigurationInstance();
		case 745:
			return checkVersion(Build.VERSION_CODES.HONEYCOMB)?super.getFragmentManager():null;
		case 750:
			return super.getLayoutInflater();
		case 755:
			return super.getLocalClassName();
		case 760:
			return super.getComponentName();
		case 765:
			return super.getChangingConfigurations();
		case 770:
			return checkVersion(Build.VERSION_CODES.HONEYCOMB)?super.getActionBar():null;
		case 775:
			return super.getCallingPackage();
		case 780:
			return super.getCallingActivity();
		case 785:
			super.finishFromChild((Activity)args[0]);
		    break;
		case 790:
			// findViewById takes its id from the text of args[0].
			return super.findViewById(objectToInt(args[0]));
		case 795:
			super.finishActivity(objectToInt(args[0]));
			break;
		case 800:
			super.finishActivityFromChild((Activity)args[0], objectToInt(args[1]));
			break;
		case 805:
			if(checkVersion(Build.VERSION_CODES.HONEYCOMB))
			super.dump(String.valueOf(args[0]), (FileDescriptor)args[1], (PrintWriter)args[2], (String[])args[3]);
			break;
		case 810:
			if(checkVersion(Build.VERSION_CODES.JELLY_BEAN))
			super.finishAffinity();
			break;
		case 815:
			return super.dispatchKeyEvent((KeyEvent)args[0]);
		case 820:
			// The dispatch codes gated on API 11 or 12 return null on older systems. The ungated
			// ones return the boxed result.
			return checkVersion(Build.VERSION_CODES.HONEYCOMB)?Boolean.valueOf(super.dispatchKeyShortcutEvent((KeyEvent)args[0])):null;
		case 825:
			return super.dispatchTouchEvent((MotionEvent)args[0]);
		case 830:
			return super.dispatchTrackballEvent((MotionEvent)args[0]);
		case 835:
			return super.dispatchPopulateAccessibilityEvent((AccessibilityEvent)args[0]);
		case 840:
			super.addContentView((View)args[0], (LayoutParams)args[1]);
			break;
		case 845:
			return checkVersion(Build.VERSION_CODES.HONEYCOMB_MR1)?Boolean.valueOf(super.dispatchGenericMotionEvent((MotionEvent)args[0])):null;
		case 850:
			super.closeOptionsMenu();
			break;
		case 855:
			super.closeContextMenu();
			break;
		case 860:
			// Both ints are parsed from text. The flags must be a value whose text is a valid int.
			return super.createPendingResult(Integer.valueOf(args[0]+""), (Intent)args[1], Integer.valueOf(args[2]+""));
		// Any unlisted code falls through to null, such as 35, 205 or 295.
		default:
			break;
		}
		// Void codes and gated codes that were skipped both end here. The caller cannot tell them
		// apart from a super method that returned null.
		return null;
	}
	// Looks up the AsauBaseActivityContent ancestor of obj and reflectively calls the
	// method of the given name there; callers pass their own name via the stack trace.
	@Override 
	public Object invokeContentMethod(Object obj, String methodName,Class<?>[] argTypes, Object... args) {
		// The walk starts at the superclass, so obj's own class is never matched even if its
		// simple name is AsauBaseActivityContent.
		Class c = obj.getClass();
		// The nearest ancestor with that simple name wins, in any package. If none exists, the
		// walk passes Object, c becomes null, and getSimpleName throws NullPointerException.
		do{
			c = c.getSuperclass();
		}while(!"AsauBaseActivityContent".equals(c.getSimpleName()));
		try {
			// getDeclaredMethod sees only methods declared on that exact class and not ones it
			// inherits. Each forwarded name with its exact argTypes must therefore be declared on
			// the AsauBaseActivityContent class itself.
			Method declaredMethod = c.getDeclaredMethod(methodName, argTypes);
			// Lets the lookup reach protected or private declarations on the content class.
			declaredMethod.setAccessible(true);
			// The method is invoked on obj rather than on the matched class, so an override in
			// obj's own class still runs. A reflection failure is printed and swallowed, and the
			// caller then receives null. An unchecked exception thrown inside the content method
			// reaches the caller, as it would from the Activity method itself.
			return declaredMethod.invoke(obj,args);
		} catch (NoSuchMethodException e) {
			// A missing method, such as a name or argTypes that match no declaration, is printed
			// and the call returns null.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			// A checked cause, such as a SendIntentException from an intent-sender method, ends
			// here, and the call returns null.
			e.printStackTrace();
		}
		// Each forwarder converts this null on its own terms. Boolean forwarders read it as false,
		// cast forwarders pass null on, int forwarders throw NumberFormatException, and text
		// forwarders return "null".
		return null;
	}
	

	/**
	 * True when the device API level is at least ver. On an API 16 device,
	 * checkVersion(JELLY_BEAN), which is 16, is true, while checkVersion(JELLY_BEAN_MR2), which is
	 * 18, is false.
	 */
	public boolean checkVersion(int ver){
		return Build.VERSION.SDK_INT>=ver;
	}
	
	/**
	 * Converts through text. An Integer 42 or the string "42" both give 42. Null, a decimal such
	 * as 4.5, or a number past the int range throws NumberFormatException.
	 */
	public int objectToInt(Object o){
		return Integer.valueOf(o +"");
	}
	
	/**
	 * A plain cast. Null passes through, and an object that is not an Intent throws
	 * ClassCastException.
	 */
	public Intent objectToIntent(Object o){
		return (Intent)o;
	}
	
	/**
	 * A plain cast like objectToIntent. Null stays null, and an object that is not a Bundle throws
	 * ClassCastException.
	 */
	public Bundle objectToBundle(Object o){
		return (Bundle)o;//用来直接透传
	}
	
	/**
	 * Gives true only when the text of o equals "true" ignoring case. For example, Boolean.TRUE
	 * and "TRUE" give true, while "yes", 1 and null give false.
	 */
	public boolean objectToBoolean(Object o){
		return Boolean.valueOf(o + "");
	}
}
