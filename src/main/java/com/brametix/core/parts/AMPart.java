package com.brametix.core.parts;

import com.brametix.model.type.MediaType;

import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;

/**
 * Base of the plug-in's parts. It listens to the shared selection topic, on which parts post the
 * entity or entities the user picked, and hands each selection to receiveSelectedEntity.
 *
 * @param <T> the kind of entity the part shows
 */
public abstract class AMPart<T> {
	public static final String TOPIC_SELECTED_ENTITY_ITEM = "TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM";

	@Inject
	protected MPart mPart;
	protected MediaType mediaType;

	/**
	 * Gives the part the id it is looked up by: IAMPartService shows a part by finding the part
	 * of that id, so a part made without it (e.g. from code) is found too.
	 */
	public void setPartID(String partID) {
		// Set only when it differs, so a part that already carries the id is left as it is.
		if (!partID.equals(mPart.getElementId())) {
			mPart.setElementId(partID);
		}
	}

	public abstract void refresh();

	/** Called when the part is closed: drops the entities it holds. */
	@PreDestroy
	public void dispose() {
		getList().clear();
	}

	/** Takes a selection posted on the selection topic; the list is never empty. */
	protected abstract void receiveSelectedEntity(List<Object> entityList);

	/** The entities the part works on; parts that keep such a list return it, others none. */
	public List<T> getList() {
		// A new list on each call, so changes to it never reach the part.
		return new ArrayList<>();
	}

	/** Whether a selection is for this part; every selection is by default. */
	protected boolean isReceivable(List<Object> entityList) {
		return true;
	}

	/**
	 * A selection is posted as one entity or as a list; the part always gets a list of its own,
	 * so it may keep or clear it without touching the poster's list.
	 */
	@Inject
	@Optional
	public void selectedEntityItem(@UIEventTopic(TOPIC_SELECTED_ENTITY_ITEM) Object selected) {
		// Always a fresh list, so the poster's list is never changed here.
		List<Object> entityList = new ArrayList<>();
		if (selected instanceof List) {
			entityList.addAll((List<?>) selected);
		} else {
			entityList.add(selected);
		}
		// The empty check comes first, so isReceivable and receiveSelectedEntity may read the
		// first element.
		if (!entityList.isEmpty() && isReceivable(entityList)) {
			receiveSelectedEntity(entityList);
		}
	}
}
