package com.brametix.model.type;

/**
 * Whether a folder's drive can be reached.
 */
public enum DriveStatus {
	/**
	 * Two states only; there is no constant for an unknown status.
	 */
	Online, Offline
}
