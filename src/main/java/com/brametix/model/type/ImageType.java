package com.brametix.model.type;

/**
 * Media groups of image files, with their Korean display names (distinct, used as keys by the UI).
 */
public enum ImageType {
	Comic("만화"), Webtoon("웹툰"), Photo("사진"), Illustration("일러스트"), Magazine("잡지"), Etc("기타");

	/** Display name for a missing or unknown group. */
	private static final String UNCLASSIFIED = "미분류";

	private final String displayName;

	ImageType(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** Display name of the group with this enum name; "미분류" for null or an unknown name. */
	public static String getDisplayName(String name) {
		// Matches name() exactly, so the case must agree, and null matches no constant and gives
		// the unclassified name.
		for(ImageType type : values()) {
			if(type.name().equals(name)) {
				return type.displayName;
			}
		}
		return UNCLASSIFIED;
	}
}
