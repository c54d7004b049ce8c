package com.brametix.core.dnd;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drags a list of entities between the widgets of this program. Like JFace's
 * LocalSelectionTransfer, the list itself stays in this object and only a type marker goes through
 * the system, so the entities need no serialising; a drop from another process finds no marker
 * of this run and gets nothing.
 */
public class AMEntityTransfer extends ByteArrayTransfer {
	/**
	 * The time stamp makes the type name, and so the marker, differ between runs; that is how a
	 * drop from another run is turned away.
	 */
	private static final String TYPE_NAME = "brametix-am-entity-transfer-format" + System.currentTimeMillis();
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final AMEntityTransfer INSTANCE = new AMEntityTransfer();

	private Object entityList;

	private AMEntityTransfer() {
	}

	public static AMEntityTransfer getInstance() {
		return INSTANCE;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	/** Keeps the dragged list and writes the marker. */
	@Override
	public void javaToNative(Object object, TransferData transferData) {
		// Kept before the marker is written; the next drag replaces it.
		entityList = object;
		super.javaToNative(TYPE_NAME.getBytes(StandardCharsets.UTF_8), transferData);
	}

	/** The kept list when the data carries this run's marker, else null. */
	@Override
	public Object nativeToJava(TransferData transferData) {
		Object marker = super.nativeToJava(transferData);
		// Only the kept list is returned, never the marker bytes.
		if (marker instanceof byte[] && TYPE_NAME.equals(new String((byte[]) marker, StandardCharsets.UTF_8))) {
			return entityList;
		}
		return null;
	}

	@Override
	protected boolean validate(Object object) {
		// Only a List can be dragged, which is what dragSetData gives.
		return object instanceof List;
	}
}
