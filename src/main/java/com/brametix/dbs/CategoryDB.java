package com.brametix.dbs;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.CategoryEntity;
import com.brametix.model.type.MediaType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Categories and my tags (CATEGORY rows with MY_TAG_TYPE true) per media type.
 */
public class CategoryDB {

	/**
	 * Every query reads these six columns, so toEntity can read them by name.
	 */
	private static final String SELECT = "SELECT CATEGORY_NAME, CATEGORY_TYPE, CATEGORY_GROUP, FLAG, MY_TAG_TYPE, SORT_NO FROM CATEGORY ";

	private final IDBConnection db;

	CategoryDB(IDBConnection db) {
		this.db = db;
	}

	/** The category or my tag of that name and media type name, or null. */
	public synchronized CategoryEntity getCategory(String name, String type, DBType dbType) {
		// A category (false) sorts before a my tag of the same name and type, so the category is
		// returned.
		List<CategoryEntity> list = AMDB.query(db.getConnection(dbType), SELECT + "WHERE CATEGORY_NAME = ? AND CATEGORY_TYPE = ? ORDER BY MY_TAG_TYPE",
				this::toEntity, name, type);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The my tags (myTag true) or the categories of the media type, in sort number and name order. */
	public synchronized List<CategoryEntity> getCategoryList(MediaType mediaType, boolean myTag, DBType dbType) {
		// myTag is bound as a boolean against MY_TAG_TYPE.
		return AMDB.query(db.getConnection(dbType), SELECT + "WHERE CATEGORY_TYPE = ? AND MY_TAG_TYPE = ? ORDER BY SORT_NO, CATEGORY_NAME",
				this::toEntity, mediaType.name(), myTag);
	}

	/** Stores the category; one already stored with the same name, type and kind is replaced. */
	public synchronized void insertCategory(CategoryEntity entity, DBType dbType) {
		// Keyed on type, kind and name, so one name may be both a category and a my tag. Group,
		// flag and sort number are overwritten.
		AMDB.update(db.getConnection(dbType), "MERGE INTO CATEGORY (CATEGORY_NAME, CATEGORY_TYPE, CATEGORY_GROUP, FLAG, MY_TAG_TYPE, SORT_NO) "
				+ "KEY (CATEGORY_TYPE, MY_TAG_TYPE, CATEGORY_NAME) VALUES (?, ?, ?, ?, ?, ?)",
				entity.getCategoryName(), entity.getCategoryType(), entity.getCategoryGroup(), entity.getFlag(),
				entity.isMyTagType(), entity.getSortNo());
	}

	/**
	 * JDBC gives false and 0 for a NULL MY_TAG_TYPE or SORT_NO.
	 */
	private CategoryEntity toEntity(ResultSet rs) throws SQLException {
		CategoryEntity entity = new CategoryEntity(rs.getString("CATEGORY_NAME"));
		entity.setCategoryType(rs.getString("CATEGORY_TYPE"));
		entity.setCategoryGroup(rs.getString("CATEGORY_GROUP"));
		entity.setFlag(rs.getString("FLAG"));
		entity.setMyTagType(rs.getBoolean("MY_TAG_TYPE"));
		entity.setSortNo(rs.getInt("SORT_NO"));
		return entity;
	}
}
