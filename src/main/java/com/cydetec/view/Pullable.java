/*
 * A single-method contract that reports whether a pull down is allowed now.
 */
package com.cydetec.view;

public interface Pullable {

	boolean canPullDown();

}
