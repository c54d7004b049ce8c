package com.brametix.core.service;

import com.brametix.entity.AMEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.SeriesEntity;
import com.brametix.entity.StudioEntity;

import jakarta.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;

/**
 * IAMPartService on the e4 part service. Made with ContextInjectionFactory.make in the application
 * context. Parts made from a descriptor carry the descriptor id as their id and are placed by the
 * part service in the stack tagged with the descriptor's category.
 */
public class AMPartService implements IAMPartService {
	public static final String GALLERY_PART_ID = "com.brametix.image.part.imagegallery";
	public static final String INFO_PART_ID = "com.brametix.image.partdescriptor.InfoImageMediaPart";

	@Inject
	private MApplication application;

	@Override
	public MPart showPart(String partId, boolean activate) {
		// The application's context, so its part service is the one asked.
		return showPart(application.getContext(), partId, activate);
	}

	@Override
	public MPart showPart(MPart part, AMEntity entity) {
		return showPart(part, entity, false);
	}

	@Override
	public MPart showPart(MPart part, AMEntity entity, boolean activate) {
		String partId = partIdOf(entity);
		// An entity with no part shows nothing and gives null.
		if (partId == null) {
			return null;
		}
		// The calling part's context gives the part service of its window. A part that is not
		// rendered has no context, so the application's context is used then.
		IEclipseContext context = part != null && part.getContext() != null ? part.getContext() : application.getContext();
		return showPart(context, partId, activate);
	}

	/** The part that shows an entity: an image file's info, or the gallery of a category, maker or series. */
	private static String partIdOf(AMEntity entity) {
		if (entity instanceof ImageFileEntity) {
			return INFO_PART_ID;
		}
		if (entity instanceof CategoryEntity || entity instanceof StudioEntity || entity instanceof SeriesEntity) {
			return GALLERY_PART_ID;
		}
		return null;
	}

	/**
	 * Finds the window's part of that id (its element id, which for a part made from a descriptor
	 * is the descriptor id), makes it from the descriptor when there is none, and shows it.
	 */
	private static MPart showPart(IEclipseContext context, String partId, boolean activate) {
		EPartService partService = context.get(EPartService.class);
		// findPart comes before createPart, so a part already in the window is reused rather than
		// added a second time.
		MPart part = partService.findPart(partId);
		if (part == null) {
			part = partService.createPart(partId);
			// createPart gives null when no descriptor has that id.
			if (part == null) {
				return null;
			}
		}
		// ACTIVATE also gives the part focus; VISIBLE only brings it to the top of its stack.
		return partService.showPart(part, activate ? PartState.ACTIVATE : PartState.VISIBLE);
	}
}
