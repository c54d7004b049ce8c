package com.brametix.image.addon;

import com.brametix.core.service.AMPartService;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.type.MediaType;
import com.brametix.util.Utils;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.File;
import java.io.IOException;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.osgi.service.event.Event;

/**
 * Starts the program: puts the part service into the application context before any part is
 * created, and once the workbench is up opens the gallery on the folder named at the start
 * (system property brametix.folder).
 */
public class StartupAddon {
	@Inject
	private IEventBroker eventBroker;

	@PostConstruct
	public void init(IEclipseContext context) {
		// Made by injection from this context and set before parts exist, so parts can inject
		// IAMPartService.
		context.set(IAMPartService.class, ContextInjectionFactory.make(AMPartService.class, context));
	}

	@Inject
	@Optional
	public void startupComplete(@UIEventTopic(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE) Event event) throws IOException {
		String path = System.getProperty("brametix.folder");
		if (Utils.isEmpty(path))
			return;
		MyFileFolder folder = new MyFileFolder();
		// Canonical, matching the form image file entities compare paths in. getCanonicalPath may
		// throw IOException.
		folder.setPath(new File(path).getCanonicalPath());
		folder.setType(MediaType.Image.name());
		// Posted as a selected entity, as if the user had chosen the folder; the topic must match
		// the subscribers'.
		eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", folder);
	}
}
