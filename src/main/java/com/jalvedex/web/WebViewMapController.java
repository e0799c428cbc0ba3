/*
 * WebViewController subclass that declares no members of its own, so it behaves as its parent.
 */
package com.jalvedex.web;

public class WebViewMapController extends WebViewController {
}
