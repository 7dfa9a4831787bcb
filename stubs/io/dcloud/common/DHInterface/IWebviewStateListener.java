package io.dcloud.common.DHInterface;

/**
 * Stand-in for the HTML5 app runtime's web view listener (no registry serves the runtime). type -1:
 * the web view is made (args: the IWebview); 0: it is ready to load; 1: it is shown.
 */
public interface IWebviewStateListener {
	Object onCallBack(int type, Object args);
}
