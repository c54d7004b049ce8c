package com.brametix.entity;

import com.brametix.model.json.AMJsonHelper;

import java.util.List;

/**
 * A media file with its descriptive information. Category and my-tag are JSON text arrays.
 * The text getters return "" instead of null.
 */
public class MediaFileEntity extends FileTypeEntity {
	private static final long serialVersionUID = 1L;

	private String title;
	private String refUrl;
	private String region;
	private String mediaGroup;
	private String releasedDate;
	private String maker;
	private String label;
	private String desc;
	private String director;
	private String category;
	private String myTag;

	/**
	 * Getters return "" for null so callers never see null text; setters keep null as given.
	 */
	static String text(String value) {
		return value == null ? "" : value;
	}

	public String getTitle() {
		return text(title);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRefUrl() {
		return text(refUrl);
	}

	public void setRefUrl(String refUrl) {
		this.refUrl = refUrl;
	}

	public String getRegion() {
		return text(region);
	}

	public void setRegion(String region) {
		this.region = region;
	}

	/** ImageType name of the group, or null when not set. */
	public String getMediaGroup() {
		return text(mediaGroup);
	}

	public void setMediaGroup(String mediaGroup) {
		this.mediaGroup = mediaGroup;
	}

	public String getReleasedDate() {
		return text(releasedDate);
	}

	public void setReleasedDate(String releasedDate) {
		this.releasedDate = releasedDate;
	}

	public String getMaker() {
		return text(maker);
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	public String getLabel() {
		return text(label);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDesc() {
		return text(desc);
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDirector() {
		return text(director);
	}

	public void setDirector(String director) {
		this.director = director;
	}

	/** Category names as a JSON text array. */
	public String getCategory() {
		return text(category);
	}

	/**
	 * Must be AMJsonHelper output, since ImageFileDB finds a category by its serialized, quoted
	 * element.
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/** My-tag names as a JSON text array. */
	public String getMyTag() {
		return text(myTag);
	}

	public void setMyTag(String myTag) {
		this.myTag = myTag;
	}

	public List<String> getCategoryList() {
		// Reads the raw field, not the "" getter. A null or unreadable field gives an empty list.
		return AMJsonHelper.toList(category);
	}

	public List<String> getMyTagList() {
		// Same rule as the category list.
		return AMJsonHelper.toList(myTag);
	}
}
