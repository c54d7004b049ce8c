package com.brametix.entity;

import com.brametix.model.service.LangService;
import com.brametix.model.type.LanguageType;

/**
 * A category or, with myTagType, a tag of the user's own. categoryType is the media type name.
 */
public class CategoryEntity extends AMEntity {
	private static final long serialVersionUID = 1L;

	private String categoryName;
	private String categoryType;
	private String categoryGroup;
	private String flag;
	/**
	 * Part of the stored key, so a category and a my tag may share a name and type.
	 */
	private boolean myTagType;
	private int sortNo;

	public CategoryEntity() {
	}

	/**
	 * Only the name is set; myTagType stays false and sortNo 0 until set.
	 */
	public CategoryEntity(String categoryName) {
		this.categoryName = categoryName;
	}

	/** The name shown for the language code: the Korean name for Korean, else the stored name. */
	public String getDisplayName(String langCode) {
		// The constant comes first, so a null langCode gives the stored name.
		if(LanguageType.Korean.getCode().equals(langCode)) {
			// Loads the names on first use. An unknown name comes back unchanged.
			return LangService.getInstance().getCategoryKorName(categoryName);
		}
		return categoryName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public String getCategoryGroup() {
		return categoryGroup;
	}

	public void setCategoryGroup(String categoryGroup) {
		this.categoryGroup = categoryGroup;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public boolean isMyTagType() {
		return myTagType;
	}

	public void setMyTagType(boolean myTagType) {
		this.myTagType = myTagType;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
}
