/*
 * Declares one custom permission name as a constant in Manifest.permission.
 */
package com.torneza.ljabc;

/**
 *Manifest的顶定义
 */
public final class Manifest {
	public static final class permission {
		public static final String ljabc = "getui.permission.GetuiService.com.homelink.ljabc";
	}
}
