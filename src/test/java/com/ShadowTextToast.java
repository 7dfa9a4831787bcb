/*
 * Replaces Robolectric's Toast.makeText so that every text toast carries the platform's text toast
 * view, which lets code that resizes the text through getView run under test. The resource-id form
 * resolves the string and goes through the same path.
 */
package com;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host part (robolectric.properties): a text toast has its own view, as on the app's target SDK 24, where the
 * platform builds it from transient_notification (a TextView as its first child); the app sets the text size through
 * toast.getView(). Robolectric's own toast has no view.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		toast.setView(ToastPresenter.getTextToastView(context, text));
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getString(resId), duration);
	}
}
