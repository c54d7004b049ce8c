/*
 * Tests SortToolControl: building it shows the default FileName sort, and picking FileSize in its
 * combo updates the text, posts the new sort once on the sort topic, sets it in the image config
 * and writes it to brametix.properties. The finally block restores FileName, saves it and disposes
 * the shell, so later tests start from the default.
 */
package com.brametix.image.toolcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brametix.conf.ConfigManager;
import com.brametix.config.AppDirConfig;
import com.brametix.image.TestSupport;
import com.brametix.image.WidgetFind;
import com.brametix.model.sort.type.SortType;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class SortToolControlTest {
	@Test
	public void choosingFileSizePostsAndSavesIt() throws Exception {
		IEclipseContext ctx = TestSupport.context();
		Shell shell = ctx.get(Shell.class);
		try {
			ContextInjectionFactory.make(SortToolControl.class, ctx);
			TableCombo combo = WidgetFind.first(shell, TableCombo.class);
			assertEquals(SortType.FileName.getDisplay(), combo.getText());
			WidgetFind.pick(combo, SortType.FileSize);
			assertEquals(SortType.FileSize.getDisplay(), combo.getText());
			// Exactly one post is made, carrying FileSize.
			assertEquals(Arrays.asList(SortType.FileSize), TestSupport.posted("TOPIC_BRAMETIX/SORT_TYPE_CHANGE"));
			assertEquals(SortType.FileSize, ConfigManager.instance().imageConfig().mediaSortType);
			String saved = new String(Files.readAllBytes(Paths.get(AppDirConfig.getInstance().getDataDirPath(), "brametix.properties")));
			// Only the value is checked in the saved file, not its key.
			assertTrue(saved.contains("=FileSize"));
		} finally {
			ConfigManager.instance().imageConfig().mediaSortType = SortType.FileName;
			ConfigManager.instance().saveBrametixConfig();
			shell.dispose();
		}
	}
}
