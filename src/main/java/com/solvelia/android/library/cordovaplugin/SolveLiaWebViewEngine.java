package com.solvelia.android.library.cordovaplugin;

import android.content.Context;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.engine.SolveLiaWebView;

/**
 * System web view engine backed by a SolveLiaWebView.
 */
public class SolveLiaWebViewEngine extends SystemWebViewEngine {

  /**
   * Constructor
   * @param context Context
   * @param preferences CordovaPreferences
   */
  public SolveLiaWebViewEngine(Context context, CordovaPreferences preferences) {
    // The engine wraps a SolveLiaWebView in place of the default system web view; the Cordova
    // preferences pass through unchanged.
    super(new SolveLiaWebView(context), preferences);
  }

}
