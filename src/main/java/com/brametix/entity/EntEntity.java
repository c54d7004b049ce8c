package com.brametix.entity;

/**
 * A named person or group linked to media; entType is the media type name.
 */
public class EntEntity extends AMEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Together with entType, the key of an ENTITY row. Equal ids under different media types are
	 * different rows.
	 */
	private String entId;
	private String entName;
	private String entType;
	private String flag;

	public String getEntId() {
		return entId;
	}

	public void setEntId(String entId) {
		this.entId = entId;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public String getEntType() {
		return entType;
	}

	public void setEntType(String entType) {
		this.entType = entType;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
