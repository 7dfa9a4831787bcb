package io.dcloud;

import com.torneza.ljabc.R;

/**
 * Stand-in for the HTML5 app runtime's table of the app resources it uses (no registry serves the
 * runtime): the splash drawable.
 */
public class RInformation {
	public static int DRAWABLE_SPLASH = R.drawable.splash;
}
