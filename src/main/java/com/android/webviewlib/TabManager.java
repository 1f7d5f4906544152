/*
 * Gives the tab list the current tab's web view, or null.
 */
package com.android.webviewlib;

/**
 * Knows which of the tabs is the current one, for the tab list.
 */
public interface TabManager {
    CustomWebView getCurrentWebView();
}
