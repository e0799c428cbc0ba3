/*
 * Forwards the Activity API from a content object to the activity that hosts it. The constructor
 * takes the host out of a Bundle as an IAsauComponent, and each method named after an Activity
 * method hands a numeric code plus its arguments to that component's invokeSuperMethod. The answer
 * is returned cast or converted to the Activity method's return type. Most calls go through
 * invokeSuper, which turns a SendIntentException into a printed stack trace and a null result; the
 * startIntentSender methods call the component directly so that the exception reaches their
 * caller.
 */
package com.cydenia;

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

import com.jallatix.android.IAsauComponent;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * The content side of an AsauBaseActivity. The activity calls each method declared here by name, and
 * each one runs the activity's own Activity method through IAsauComponent.invokeSuperMethod and its
 * code. Subclasses override these methods as they would an Activity's and call super for the
 * Activity behaviour.
 */
public class AsauBaseActivityContent {
    /**
     * The hosting activity, and the only state here, so every forwarded call reaches the same
     * component.
     */
    private final IAsauComponent mComponent;

    /**
     * The bundle holds the activity under "component".
     */
    public AsauBaseActivityContent(Bundle bundle) {
        // A missing entry leaves mComponent null, and every later call then throws
        // NullPointerException; a value that is not an IAsauComponent throws ClassCastException
        // here.
        mComponent = (IAsauComponent) bundle.getSerializable("component");
    }

    public Activity getActivity() {
        // Works only when the component is an Activity, as the cast requires; any other component
        // throws ClassCastException.
        return (Activity) mComponent;
    }

    /**
     * Only the startIntentSender methods can throw SendIntentException; they call the component
     * themselves. A subclass reaches the Activity method of a code here past its superclasses' overrides.
     */
    protected Object invokeSuper(int code, Object... args) {
        try {
            // args goes on as the varargs array, so the component receives the arguments in the
            // Activity method's order.
            return mComponent.invokeSuperMethod(code, args);
        } catch (SendIntentException e) {
            e.printStackTrace();
            // After the stack trace is printed the caller gets null, which the boolean methods
            // read as false and the int methods cannot parse.
            return null;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Android's Activity insists that its own onCreate runs, so an override of this method
        // must call super.
        invokeSuper(10, savedInstanceState);
    }

    protected void onNewIntent(Intent intent) {
        invokeSuper(15, intent);
    }

    protected void onStart() {
        invokeSuper(20);
    }

    protected void onRestart() {
        invokeSuper(25);
    }

    protected void onResume() {
        invokeSuper(30);
    }

    protected void onPause() {
        invokeSuper(40);
    }

    protected void onStop() {
        invokeSuper(50);
    }

    protected void onDestroy() {
        invokeSuper(60);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Booleans come back through their string form. Boolean.TRUE gives "true" and so true,
        // while null gives "null" and any non-Boolean answer gives false, because
        // Boolean.valueOf(String) accepts only "true", in any case.
        return Boolean.valueOf(invokeSuper(100, keyCode, event) + "");
    }

    public void finish() {
        invokeSuper(120);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        invokeSuper(110, menu, v, menuInfo);
    }

    public void unregisterForContextMenu(View view) {
        invokeSuper(130, view);
    }

    public void triggerSearch(String query, Bundle appSearchData) {
        invokeSuper(135, query, appSearchData);
    }

    public void takeKeyEvents(boolean get) {
        invokeSuper(140, get);
    }

    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        // Overloads carry different codes, 160 for this Bundle form and 145 for the single-Intent
        // form below. Moving a call to another overload therefore changes which Activity method
        // runs.
        return Boolean.valueOf(invokeSuper(160, intent, options) + "");
    }

    public void stopManagingCursor(Cursor c) {
        invokeSuper(150, c);
    }

    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
        invokeSuper(155, initialQuery, selectInitialQuery, appSearchData, globalSearch);
    }

    public boolean startNextMatchingActivity(Intent intent) {
        return Boolean.valueOf(invokeSuper(145, intent) + "");
    }

    public void startActivities(Intent[] intents) {
        // The cast keeps the array as one argument. Passed bare, an Intent[] would fill the
        // Object... parameter itself and reach the component as separate intents.
        invokeSuper(300, (Object) intents);
    }

    public void startActivity(Intent intent, Bundle options) {
        invokeSuper(180, intent, options);
    }

    public void startManagingCursor(Cursor c) {
        invokeSuper(175, c);
    }

    public void startActivity(Intent intent) {
        invokeSuper(170, intent);
    }

    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        invokeSuper(190, intent, requestCode, options);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        invokeSuper(185, intent, requestCode);
    }

    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        invokeSuper(195, child, intent, requestCode, options);
    }

    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        invokeSuper(200, child, intent, requestCode);
    }

    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        return Boolean.valueOf(invokeSuper(220, intent, requestCode, options) + "");
    }

    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        return Boolean.valueOf(invokeSuper(215, intent, requestCode) + "");
    }

    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws SendIntentException {
        // Calls the component directly rather than through invokeSuper, so a SendIntentException
        // reaches the caller as the signature declares; the five other startIntentSender methods
        // below do the same.
        mComponent.invokeSuperMethod(225, intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws SendIntentException {
        mComponent.invokeSuperMethod(230, intent, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws SendIntentException {
        mComponent.invokeSuperMethod(235, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws SendIntentException {
        mComponent.invokeSuperMethod(240, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws SendIntentException {
        mComponent.invokeSuperMethod(250, child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws SendIntentException {
        mComponent.invokeSuperMethod(245, child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    public void setIntent(Intent newIntent) {
        invokeSuper(255, newIntent);
    }

    public void setVisible(boolean visible) {
        invokeSuper(260, visible);
    }

    public void setRequestedOrientation(int requestedOrientation) {
        invokeSuper(265, requestedOrientation);
    }

    public void setTitle(CharSequence title) {
        invokeSuper(270, title);
    }

    public void setTitle(int titleId) {
        invokeSuper(275, titleId);
    }

    public void setTitleColor(int textColor) {
        invokeSuper(280, textColor);
    }

    public void setImmersive(boolean i) {
        invokeSuper(285, i);
    }

    public boolean shouldUpRecreateTask(Intent targetIntent) {
        return Boolean.valueOf(invokeSuper(290, targetIntent) + "");
    }

    public void startActivities(Intent[] intents, Bundle options) {
        // With options beside it, the Intent[] is already a single element of the varargs array,
        // so no cast is needed.
        invokeSuper(165, intents, options);
    }

    protected void onUserLeaveHint() {
        invokeSuper(305);
    }

    public void onTrimMemory(int level) {
        invokeSuper(310, level);
    }

    public void setContentView(int layoutResID) {
        invokeSuper(315, layoutResID);
    }

    public void setContentView(View view) {
        invokeSuper(320, view);
    }

    public void setContentView(View view, LayoutParams params) {
        invokeSuper(325, view, params);
    }

    public void setFinishOnTouchOutside(boolean finish) {
        invokeSuper(330, finish);
    }

    public void onUserInteraction() {
        invokeSuper(335);
    }

    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        invokeSuper(340, params);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        invokeSuper(345, hasFocus);
    }

    public void openOptionsMenu() {
        invokeSuper(350);
    }

    public void registerForContextMenu(View view) {
        invokeSuper(355, view);
    }

    public void openContextMenu(View view) {
        invokeSuper(360, view);
    }

    public void overridePendingTransition(int enterAnim, int exitAnim) {
        invokeSuper(365, enterAnim, exitAnim);
    }

    public void recreate() {
        invokeSuper(370);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        invokeSuper(380, savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle outState) {
        invokeSuper(385, outState);
    }

    public Object onRetainNonConfigurationInstance() {
        // Returned uncast, because Activity declares Object for this method.
        return invokeSuper(390);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return Boolean.valueOf(invokeSuper(395, event) + "");
    }

    public boolean onTrackballEvent(MotionEvent event) {
        return Boolean.valueOf(invokeSuper(400, event) + "");
    }

    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return Boolean.valueOf(invokeSuper(405, featureId, view, menu) + "");
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return Boolean.valueOf(invokeSuper(410, menu) + "");
    }

    public void onProvideAssistData(Bundle data) {
        invokeSuper(415, data);
    }

    public boolean onSearchRequested() {
        return Boolean.valueOf(invokeSuper(420) + "");
    }

    protected void onTitleChanged(CharSequence title, int color) {
        invokeSuper(425, title, color);
    }

    public boolean onNavigateUpFromChild(Activity child) {
        return Boolean.valueOf(invokeSuper(430, child) + "");
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        invokeSuper(435, savedInstanceState);
    }

    protected void onPostResume() {
        invokeSuper(440);
    }

    public void onPanelClosed(int featureId, Menu menu) {
        invokeSuper(445, featureId, menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return Boolean.valueOf(invokeSuper(450, item) + "");
    }

    public void onOptionsMenuClosed(Menu menu) {
        invokeSuper(455, menu);
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        invokeSuper(460, id, dialog);
    }

    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        invokeSuper(465, id, dialog, args);
    }

    public void onLowMemory() {
        invokeSuper(475);
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return Boolean.valueOf(invokeSuper(480, keyCode, event) + "");
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return Boolean.valueOf(invokeSuper(485, keyCode, event) + "");
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return Boolean.valueOf(invokeSuper(490, keyCode, repeatCount, event) + "");
    }

    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return Boolean.valueOf(invokeSuper(495, keyCode, event) + "");
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return Boolean.valueOf(invokeSuper(500, event) + "");
    }

    public void onDetachedFromWindow() {
        invokeSuper(505);
    }

    public boolean onMenuOpened(int featureId, Menu menu) {
        return Boolean.valueOf(invokeSuper(510, featureId, menu) + "");
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return Boolean.valueOf(invokeSuper(515, featureId, item) + "");
    }

    public boolean onNavigateUp() {
        return Boolean.valueOf(invokeSuper(520) + "");
    }

    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        return Boolean.valueOf(invokeSuper(525, outBitmap, canvas) + "");
    }

    public CharSequence onCreateDescription() {
        // Object results are cast to the Activity method's type. Null passes the cast, and an
        // answer of the wrong type throws ClassCastException.
        return (CharSequence) invokeSuper(530);
    }

    public View onCreatePanelView(int featureId) {
        return (View) invokeSuper(535, featureId);
    }

    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return Boolean.valueOf(invokeSuper(540, featureId, menu) + "");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return Boolean.valueOf(invokeSuper(545, menu) + "");
    }

    protected Dialog onCreateDialog(int id) {
        return (Dialog) invokeSuper(550, id);
    }

    protected Dialog onCreateDialog(int id, Bundle args) {
        return (Dialog) invokeSuper(555, id, args);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return (View) invokeSuper(570, name, context, attrs);
    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return (View) invokeSuper(565, parent, name, context, attrs);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        invokeSuper(575, newConfig);
    }

    public void onBackPressed() {
        // Runs the Activity's own back handling; an override that skips super keeps the default,
        // which finishes the activity, from happening.
        invokeSuper(585);
    }

    public void onContentChanged() {
        invokeSuper(590);
    }

    public void onAttachedToWindow() {
        invokeSuper(595);
    }

    public boolean onContextItemSelected(MenuItem item) {
        return Boolean.valueOf(invokeSuper(600, item) + "");
    }

    public void onContextMenuClosed(Menu menu) {
        invokeSuper(605, menu);
    }

    protected void onApplyThemeResource(Theme theme, int resid, boolean first) {
        invokeSuper(610, theme, resid, first);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three values go on in the order Activity.onActivityResult takes them, so the
        // component can pass them straight through.
        invokeSuper(615, requestCode, resultCode, data);
    }

    protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
        invokeSuper(620, childActivity, title);
    }

    public boolean isChangingConfigurations() {
        return Boolean.valueOf(invokeSuper(625) + "");
    }

    public boolean isDestroyed() {
        return Boolean.valueOf(invokeSuper(630) + "");
    }

    public boolean isFinishing() {
        return Boolean.valueOf(invokeSuper(635) + "");
    }

    public boolean isTaskRoot() {
        return Boolean.valueOf(invokeSuper(640) + "");
    }

    public boolean moveTaskToBack(boolean nonRoot) {
        return Boolean.valueOf(invokeSuper(645, nonRoot) + "");
    }

    public boolean isImmersive() {
        return Boolean.valueOf(invokeSuper(650) + "");
    }

    public boolean navigateUpTo(Intent upIntent) {
        return Boolean.valueOf(invokeSuper(655, upIntent) + "");
    }

    public boolean navigateUpToFromChild(Activity child, Intent upIntent) {
        return Boolean.valueOf(invokeSuper(660, child, upIntent) + "");
    }

    public MenuInflater getMenuInflater() {
        return (MenuInflater) invokeSuper(675);
    }

    public Intent getParentActivityIntent() {
        return (Intent) invokeSuper(680);
    }

    public WindowManager getWindowManager() {
        return (WindowManager) invokeSuper(685);
    }

    public Window getWindow() {
        return (Window) invokeSuper(690);
    }

    public boolean hasWindowFocus() {
        return Boolean.valueOf(invokeSuper(695) + "");
    }

    public void invalidateOptionsMenu() {
        invokeSuper(700);
    }

    public int getRequestedOrientation() {
        // Ints are parsed from the result's string form. Integer 1 gives "1" and so 1, but a null
        // result gives "null", and Integer.valueOf then throws NumberFormatException; getTaskId
        // and getChangingConfigurations behave the same.
        return Integer.valueOf(invokeSuper(705) + "");
    }

    public int getTaskId() {
        return Integer.valueOf(invokeSuper(710) + "");
    }

    public SharedPreferences getPreferences(int mode) {
        return (SharedPreferences) invokeSuper(715, mode);
    }

    public Intent getIntent() {
        return (Intent) invokeSuper(725);
    }

    public View getCurrentFocus() {
        return (View) invokeSuper(735);
    }

    public Object getLastNonConfigurationInstance() {
        return invokeSuper(740);
    }

    public LayoutInflater getLayoutInflater() {
        return (LayoutInflater) invokeSuper(750);
    }

    public String getLocalClassName() {
        return (String) invokeSuper(755);
    }

    public ComponentName getComponentName() {
        return (ComponentName) invokeSuper(760);
    }

    public int getChangingConfigurations() {
        return Integer.valueOf(invokeSuper(765) + "");
    }

    public String getCallingPackage() {
        return (String) invokeSuper(775);
    }

    public ComponentName getCallingActivity() {
        return (ComponentName) invokeSuper(780);
    }

    public void finishFromChild(Activity child) {
        invokeSuper(785, child);
    }

    public View findViewById(int id) {
        // The found view comes back through the cast; an id with no view gives null.
        return (View) invokeSuper(790, id);
    }

    public void finishActivity(int requestCode) {
        invokeSuper(795, requestCode);
    }

    public void finishActivityFromChild(Activity child, int requestCode) {
        invokeSuper(800, child, requestCode);
    }

    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        // The String[] is one of four arguments, so it stays a single element of the varargs
        // array.
        invokeSuper(805, prefix, fd, writer, args);
    }

    public void finishAffinity() {
        invokeSuper(810);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null or non-Boolean answer turns into false, which tells the dispatcher that the key
        // event was not handled.
        return Boolean.valueOf(invokeSuper(815, event) + "");
    }

    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return Boolean.valueOf(invokeSuper(820, event) + "");
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return Boolean.valueOf(invokeSuper(825, ev) + "");
    }

    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return Boolean.valueOf(invokeSuper(830, ev) + "");
    }

    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return Boolean.valueOf(invokeSuper(835, event) + "");
    }

    public void addContentView(View view, LayoutParams params) {
        invokeSuper(840, view, params);
    }

    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return Boolean.valueOf(invokeSuper(845, ev) + "");
    }

    public void closeOptionsMenu() {
        invokeSuper(850);
    }

    public void closeContextMenu() {
        invokeSuper(855);
    }

    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        return (PendingIntent) invokeSuper(860, requestCode, data, flags);
    }

    public Object getSystemService(String name) {
        // Returned exactly as the component answered, uncast, since getSystemService already
        // declares Object.
        return invokeSuper(720, name);
    }
}
