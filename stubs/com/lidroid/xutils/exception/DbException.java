package com.lidroid.xutils.exception;

/**
 * Replacement of xUtils 2's DbException (the xUtils jar is served by no registry): a database operation of
 * DbUtils failed; it carries the SQLite or reflection error as its cause.
 */
public class DbException extends Exception {
	public DbException(String message, Throwable cause) {
		super(message, cause);
	}
}
