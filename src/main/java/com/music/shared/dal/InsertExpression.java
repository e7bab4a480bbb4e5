package com.music.shared.dal;

/**
 * Builds an insert statement for one table from DbParam pairs, whose values are already SQL
 * literals. With replace set, the statement is "insert or replace".
 */
public class InsertExpression {
	private String tableName;
	private boolean replace;

	public InsertExpression(String tableName, boolean replace) {
		this.tableName = tableName;
		this.replace = replace;
	}

	/**
	 * Null entries are skipped, so a column can be left out of the statement.
	 */
	public String build(DbParam[] params) {
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (DbParam param : params) {
			if (param == null)
				continue;
			if (names.length() > 0) {
				names.append(", ");
				values.append(", ");
			}
			names.append(param.getName());
			values.append(param.getValue());
		}
		return (replace ? "insert or replace into " : "insert into ") + tableName
				+ " (" + names + ") values (" + values + ");";
	}

	public String insert(DbParam[] params) {
		return build(params);
	}
}
