package com.brametix.core.service;

import com.brametix.entity.AMEntity;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;

/**
 * Shows the workbench parts of the plug-in, creating a part from its descriptor when the window
 * has none yet. Put into the application context at start-up.
 */
public interface IAMPartService {

	/** Shows (activates when activate is set) the part of that id; the shown part. */
	MPart showPart(String partId, boolean activate);

	/** Shows, without activating, the part for that kind of entity; null when it has none. */
	MPart showPart(MPart part, AMEntity entity);

	/**
	 * Shows the part for that kind of entity, in the window of the calling part; null when the
	 * entity has no part.
	 */
	MPart showPart(MPart part, AMEntity entity, boolean activate);
}
