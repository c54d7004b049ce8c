package com.brametix.dbs;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ActorEntity;
import com.brametix.model.type.MediaType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Actors: ENTITY rows whose type is the media type name they belong to.
 */
public class ActorDB {

	/**
	 * Every query reads these four columns, so toEntity can read them by name.
	 */
	private static final String SELECT = "SELECT ENT_ID, ENT_NAME, ENT_TYPE, FLAG FROM ENTITY ";

	private final IDBConnection db;

	ActorDB(IDBConnection db) {
		this.db = db;
	}

	/** The actor with exactly that name, or null. */
	public synchronized ActorEntity getActorByName(String name, DBType dbType) {
		// Ordered so that a name stored under several media types gives the same row each call:
		// first type, then lowest id.
		List<ActorEntity> list = AMDB.query(db.getConnection(dbType), SELECT + "WHERE ENT_NAME = ? ORDER BY ENT_TYPE, ENT_ID", ActorDB::toEntity, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Actors whose name contains the term, ignoring case, in name order. */
	public synchronized List<ActorEntity> getActorByNameLike(String term, DBType dbType) {
		// The term is lowered to match LOWER(ENT_NAME). The escape character declared here must be
		// the one AMDB.escapeLike puts before wildcards.
		return AMDB.query(db.getConnection(dbType), SELECT + "WHERE LOWER(ENT_NAME) LIKE ? ESCAPE '\\' ORDER BY ENT_NAME",
				ActorDB::toEntity, "%" + AMDB.escapeLike(term.toLowerCase()) + "%");
	}

	/** The actors of the media type, in name order. */
	public synchronized List<ActorEntity> getActorList(MediaType mediaType, DBType dbType) {
		return AMDB.query(db.getConnection(dbType), SELECT + "WHERE ENT_TYPE = ? ORDER BY ENT_NAME", ActorDB::toEntity, mediaType.name());
	}

	public synchronized void insertActor(ActorEntity entity, DBType dbType) {
		insert(db, entity, dbType);
	}

	/** Stores the actor; one already stored with the same type and id is replaced. */
	static void insert(IDBConnection db, ActorEntity entity, DBType dbType) {
		// Keyed on type and id, so one id may exist once per media type; name and flag are
		// overwritten.
		AMDB.update(db.getConnection(dbType), "MERGE INTO ENTITY (ENT_ID, ENT_NAME, ENT_TYPE, FLAG) KEY (ENT_TYPE, ENT_ID) VALUES (?, ?, ?, ?)",
				entity.getEntId(), entity.getEntName(), entity.getEntType(), entity.getFlag());
	}

	private static ActorEntity toEntity(ResultSet rs) throws SQLException {
		ActorEntity entity = new ActorEntity();
		entity.setEntId(rs.getString("ENT_ID"));
		entity.setEntName(rs.getString("ENT_NAME"));
		entity.setEntType(rs.getString("ENT_TYPE"));
		entity.setFlag(rs.getString("FLAG"));
		return entity;
	}
}
