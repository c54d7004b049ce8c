package com.brametix.dbs;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.AMEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.type.MediaType;
import com.brametix.util.DateUtils;
import com.brametix.util.Utils;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Image file rows (images, archives and folders) of the program's database, keyed by file path.
 * Lists come in pages (pageNo from 1) in file path order.
 */
public class ImageFileDB {

	/**
	 * This order is the order of the insert's 24 placeholders and of the values passed to them;
	 * change them together.
	 */
	private static final String COLUMNS = "FILE_PATH, MEDIA_TYPE, FOLDER_PATH, THUMB, FLAG, IMG_CNT, PART_NO, LAST_VIEW_PATH, MY_RATE, "
			+ "FILE_SIZE, FILE_DATE, REG_DATE, CODEC, TITLE, REF_URL, REGION, MEDIA_GROUP, RELEASED_DATE, MAKER, LABEL, "
			+ "DESCRIPTION, DIRECTOR, CATEGORY, MY_TAG";

	private final IDBConnection db;

	ImageFileDB(IDBConnection db) {
		this.db = db;
	}

	/**
	 * Image file rows are read and written only in the program's own database.
	 */
	private Connection con() {
		return db.getConnection(DBType.AMDB);
	}

	/** Rows whose folder is exactly dir. */
	public synchronized PageInfo<ImageFileEntity> getImageFileByDirPath(String dir, int pageNo, int pageSize) {
		return page("FOLDER_PATH = ?", pageNo, pageSize, dir);
	}

	/** Rows whose folder is dir or any folder below it. */
	public synchronized PageInfo<ImageFileEntity> getImageFileByDirPathLike(String dir, int pageNo, int pageSize) {
		// The separator keeps dir "/a" from matching "/ab". A dir already ending in it, such as
		// "/", is used as is.
		String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
		// The first test takes the folder itself, the LIKE every folder below it.
		return page("(FOLDER_PATH = ? OR FOLDER_PATH LIKE ? ESCAPE '\\')", pageNo, pageSize, dir, AMDB.escapeLike(prefix) + "%");
	}

	/**
	 * Rows of the media type linked to a category (its name is in the row's category list) or to a
	 * studio (the row's maker).
	 */
	public synchronized PageInfo<ImageFileEntity> getImageFileListByEntity(MediaType mediaType, AMEntity entity, int pageNo, int pageSize) {
		// Any other entity is cast to StudioEntity; another kind throws ClassCastException.
		if(entity instanceof CategoryEntity) {
			// The category column is a JSON array; the name is matched as one quoted element,
			// written by the same serializer.
			String json = AMJsonHelper.toJson(Collections.singletonList(((CategoryEntity) entity).getCategoryName()));
			// Drops the brackets but keeps the quotes: ["Drama"] gives "Drama", which does not
			// match inside "Melodrama".
			String element = json.substring(1, json.length() - 1);
			return page("MEDIA_TYPE = ? AND CATEGORY LIKE ? ESCAPE '\\'", pageNo, pageSize, mediaType.name(), "%" + AMDB.escapeLike(element) + "%");
		}
		// The studio name must equal MAKER exactly.
		return page("MEDIA_TYPE = ? AND MAKER = ?", pageNo, pageSize, mediaType.name(), ((StudioEntity) entity).getName());
	}

	/** The row of the path, or null. */
	public synchronized ImageFileEntity getImageFile(String path) {
		List<ImageFileEntity> list = AMDB.query(con(), "SELECT " + COLUMNS + " FROM IMAGE_FILE WHERE FILE_PATH = ?", this::toEntity, path);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Stores a new row with every field; the registration date is now when not set. A path that is
	 * already stored (found before under a parent folder's sub-folder listing) keeps its
	 * information and only takes the new folder, thumbnail and flag.
	 */
	public synchronized void insertImageFile(ImageFileEntity entity) {
		// A count above 0 means the path was stored, and nothing else is written.
		int moved = AMDB.update(con(), "UPDATE IMAGE_FILE SET FOLDER_PATH = ?, THUMB = ?, FLAG = ? WHERE FILE_PATH = ?",
				entity.getFolderPath(), entity.getThumb(), entity.getFlag(), entity.getFilePath());
		if(moved > 0) {
			return;
		}
		// The date is set on the entity too, so the caller holds what was stored.
		if(Utils.isEmpty(entity.getRegDate())) {
			entity.setRegDate(DateUtils.getCurrentDate());
		}
		// Text getters return "" for null, and the date and size getters read the file when unset.
		// Unset text is therefore stored as "", and an unset date and size as the file's own.
		AMDB.update(con(), "INSERT INTO IMAGE_FILE (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				entity.getFilePath(), entity.getMediaType(), entity.getFolderPath(), entity.getThumb(), entity.getFlag(),
				entity.getImgCnt(), entity.getPartNo(), entity.getLastViewPath(), entity.getMyRate(), entity.getFileSize(),
				entity.getFileDate(), entity.getRegDate(), entity.getCodec(), entity.getTitle(), entity.getRefUrl(),
				entity.getRegion(), entity.getMediaGroup(), entity.getReleasedDate(), entity.getMaker(), entity.getLabel(),
				entity.getDesc(), entity.getDirector(), entity.getCategory(), entity.getMyTag());
	}

	/**
	 * Writes every field of the row with the entity's file path. An entity without a media type
	 * holds no record of its own (e.g. the folder the slide viewer opens for a single file), so
	 * only its last viewed page is stored.
	 */
	public synchronized void updateImageFile(ImageFileEntity entity) {
		if(entity.getMediaType() == null) {
			// Only this column changes; with no row for the path nothing happens.
			AMDB.update(con(), "UPDATE IMAGE_FILE SET LAST_VIEW_PATH = ? WHERE FILE_PATH = ?", entity.getLastViewPath(), entity.getFilePath());
			return;
		}
		// The same getter fallbacks as the insert apply: "" for null text, and the file's date and
		// size when unset.
		AMDB.update(con(), "UPDATE IMAGE_FILE SET MEDIA_TYPE = ?, FOLDER_PATH = ?, THUMB = ?, FLAG = ?, IMG_CNT = ?, PART_NO = ?, "
				+ "LAST_VIEW_PATH = ?, MY_RATE = ?, FILE_SIZE = ?, FILE_DATE = ?, REG_DATE = ?, CODEC = ?, TITLE = ?, REF_URL = ?, "
				+ "REGION = ?, MEDIA_GROUP = ?, RELEASED_DATE = ?, MAKER = ?, LABEL = ?, DESCRIPTION = ?, DIRECTOR = ?, "
				+ "CATEGORY = ?, MY_TAG = ? WHERE FILE_PATH = ?",
				entity.getMediaType(), entity.getFolderPath(), entity.getThumb(), entity.getFlag(), entity.getImgCnt(),
				entity.getPartNo(), entity.getLastViewPath(), entity.getMyRate(), entity.getFileSize(), entity.getFileDate(),
				entity.getRegDate(), entity.getCodec(), entity.getTitle(), entity.getRefUrl(), entity.getRegion(),
				entity.getMediaGroup(), entity.getReleasedDate(), entity.getMaker(), entity.getLabel(), entity.getDesc(),
				entity.getDirector(), entity.getCategory(), entity.getMyTag(), entity.getFilePath());
	}

	/**
	 * A path with no row deletes nothing.
	 */
	public synchronized void deleteImageFile(String path) {
		AMDB.update(con(), "DELETE FROM IMAGE_FILE WHERE FILE_PATH = ?", path);
	}

	/** One page of the rows matching the condition, with the total count of all matching rows. */
	private PageInfo<ImageFileEntity> page(String where, int pageNo, int pageSize, Object... params) {
		// COUNT(*) returns exactly one row, so get(0) has a value. It uses the same condition and
		// parameters as the page query.
		long total = AMDB.query(con(), "SELECT COUNT(*) FROM IMAGE_FILE WHERE " + where, rs -> rs.getLong(1), params).get(0);
		// Page size and offset go after the condition's parameters, binding the final LIMIT ?
		// OFFSET ?.
		Object[] pageParams = Arrays.copyOf(params, params.length + 2);
		pageParams[params.length] = pageSize;
		// pageNo counts from 1: page 3 of size 20 skips 40 rows. Long so a large page number times
		// size cannot overflow int.
		pageParams[params.length + 1] = (long) (pageNo - 1) * pageSize;
		List<ImageFileEntity> rows = AMDB.query(con(), "SELECT " + COLUMNS + " FROM IMAGE_FILE WHERE " + where
				+ " ORDER BY FILE_PATH LIMIT ? OFFSET ?", this::toEntity, pageParams);
		// Page.setTotal works out the page count, e.g. total 45 at size 20 gives 3 pages.
		Page<ImageFileEntity> page = new Page<>(pageNo, pageSize);
		page.setTotal(total);
		page.addAll(rows);
		return new PageInfo<>(page);
	}

	/**
	 * A NULL count, rate or size reads as 0. A 0 size is then read from disk by getFileSize.
	 */
	private ImageFileEntity toEntity(ResultSet rs) throws SQLException {
		ImageFileEntity entity = new ImageFileEntity();
		entity.setFilePath(rs.getString("FILE_PATH"));
		entity.setMediaType(rs.getString("MEDIA_TYPE"));
		entity.setFolderPath(rs.getString("FOLDER_PATH"));
		entity.setThumb(rs.getBytes("THUMB"));
		entity.setFlag(rs.getString("FLAG"));
		entity.setImgCnt(rs.getInt("IMG_CNT"));
		entity.setPartNo(rs.getString("PART_NO"));
		entity.setLastViewPath(rs.getString("LAST_VIEW_PATH"));
		entity.setMyRate(rs.getInt("MY_RATE"));
		entity.setFileSize(rs.getLong("FILE_SIZE"));
		entity.setFileDate(rs.getString("FILE_DATE"));
		entity.setRegDate(rs.getString("REG_DATE"));
		entity.setCodec(rs.getString("CODEC"));
		entity.setTitle(rs.getString("TITLE"));
		entity.setRefUrl(rs.getString("REF_URL"));
		entity.setRegion(rs.getString("REGION"));
		entity.setMediaGroup(rs.getString("MEDIA_GROUP"));
		entity.setReleasedDate(rs.getString("RELEASED_DATE"));
		entity.setMaker(rs.getString("MAKER"));
		entity.setLabel(rs.getString("LABEL"));
		entity.setDesc(rs.getString("DESCRIPTION"));
		entity.setDirector(rs.getString("DIRECTOR"));
		entity.setCategory(rs.getString("CATEGORY"));
		entity.setMyTag(rs.getString("MY_TAG"));
		return entity;
	}
}
