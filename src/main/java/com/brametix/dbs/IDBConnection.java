package com.brametix.dbs;

import java.sql.Connection;

/**
 * Hands out the open connection of one of the program's databases.
 */
public interface IDBConnection {

	/** The databases: AMDB is the program's own, MediaDB the reference one searched as a fallback. */
	enum DBType {AMDB, MediaDB}

	/**
	 * The DB classes never close what this returns; it is asked for on every call.
	 */
	Connection getConnection(DBType dbType);
}
