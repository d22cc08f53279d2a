package org.apache.cordova.engine;

/**
 * The web view client that SolveLiaWebView builds once and keeps.
 */
public class SolveLiaWebViewClient extends SystemWebViewClient {

	/**
	 * All behaviour comes from SystemWebViewClient; the engine is passed on as given.
	 */
	public SolveLiaWebViewClient(SystemWebViewEngine parentEngine) {
		super(parentEngine);
	}
}
