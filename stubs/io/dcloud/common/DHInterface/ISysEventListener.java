package io.dcloud.common.DHInterface;

/**
 * Stand-in for the HTML5 app runtime's listener of the host activity's events (no registry serves
 * the runtime).
 */
public interface ISysEventListener {
	/** Answers whether it handled the event. */
	boolean onExecute(SysEventType type, Object args);

	enum SysEventType {
		onActivityResult, onCreateOptionMenu, onKeyDown, onKeyUp, onKeyLongPress, onNewIntent,
		onConfigurationChanged, onPause, onResume, onStop
	}
}
