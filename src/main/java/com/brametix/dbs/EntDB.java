package com.brametix.dbs;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ActorEntity;

/**
 * Generic entity rows; actors share the ENTITY table with {@link ActorDB}.
 */
public class EntDB {

	private final IDBConnection db;

	EntDB(IDBConnection db) {
		this.db = db;
	}

	/**
	 * Goes through ActorDB.insert, so both classes merge on the same type and id key.
	 */
	public synchronized void insertEntity(ActorEntity entity, DBType dbType) {
		ActorDB.insert(db, entity, dbType);
	}
}
