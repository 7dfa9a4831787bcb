package com.lidroid.xutils.db.sqlite;

/**
 * Replacement of xUtils 2's WhereBuilder (the xUtils jar is served by no registry): one condition
 * "column op ?" of a DbUtils statement, its value bound as a parameter.
 */
public class WhereBuilder {
	private final String sql;
	private final Object value;

	private WhereBuilder(String sql, Object value) {
		this.sql = sql;
		this.value = value;
	}

	/** e.g. b("videoid", "=", id) */
	public static WhereBuilder b(String column, String op, Object value) {
		// Only one condition can be built, and no and() or or() chaining, which xUtils 2's
		// WhereBuilder has.
		return new WhereBuilder("\"" + column + "\" " + op + " ?", value);
	}

	public String getSql() {
		return sql;
	}

	public Object getValue() {
		return value;
	}
}
