/*
 * A web view that can stop reacting to touches and that installs its own client instead of the one
 * it is handed. init keeps the parent engine, and setWebViewClient builds its client from that
 * engine.
 */
package org.apache.cordova.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebViewClient;

import org.apache.cordova.CordovaInterface;

public class SolveLiaWebView extends SystemWebView {

	private SystemWebViewClient viewClient;
	private SystemWebViewEngine parentEngine = null;
	private boolean active = true;

	public SolveLiaWebView(Context context) {
		super(context);
	}

	public SolveLiaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * When inactive, the base handler is skipped and false is returned, so the event is left
	 * unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (active) {
			return super.onTouchEvent(motionEvent);
		}
		return active;
	}

	@Override
	void init(SystemWebViewEngine parentEngine, CordovaInterface cordova) {
		// Kept so setWebViewClient can pass it to the client it creates.
		this.parentEngine = parentEngine;
		super.init(parentEngine, cordova);
	}

	/**
	 * The argument is ignored. The first call creates a SolveLiaWebViewClient from parentEngine,
	 * and later calls reuse that same client.
	 */
	@Override
	public void setWebViewClient(WebViewClient client) {
		this.viewClient = (viewClient != null) ? viewClient : new SolveLiaWebViewClient(parentEngine);
		super.setWebViewClient(viewClient);
	}
}
