package com.brametix.entity;

import java.io.Serializable;

/**
 * Base of every entity the parts hand to each other (selection events, drag and drop).
 */
public class AMEntity implements Serializable {
	/**
	 * Changing this makes entities serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
}
