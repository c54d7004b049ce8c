/*
 * Tests ImageInfoModifyPart, the form that edits several image files at once. select() stores two
 * synced PNGs whose label and description differ but whose media group is Photo, builds the part
 * with stub workbench services, and selects both rows. Tests then type into the part's fields,
 * press save, which runs in a job, and read the rows back from AMDB through db(). The shell, part
 * and rows fields are shared by the helpers, and dispose() closes the shell.
 */
package com.brametix.image.parts;

import static com.brametix.image.WidgetFind.all;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ImageFileEntity;
import com.brametix.image.TestSupport;
import com.brametix.image.WidgetFind;
import com.brametix.nls.movie.MovieMessages;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class ImageInfoModifyPartTest {
	private Shell shell;
	private ImageInfoModifyPart part;
	private List<ImageFileEntity> rows;

	/** Two synced Photo PNGs with labels L1/L2 and descriptions D1/D2, both selected in the part. */
	private void select(String name) throws Exception {
		rows = TestSupport.syncedPngs(name);
		for (int i = 0; i < 2; i++) {
			// The labels are L0 and L1 and the descriptions D0 and D1, so the two rows differ in
			// both.
			rows.get(i).setLabel("L" + i);
			rows.get(i).setDesc("D" + i);
			rows.get(i).setMediaGroup("Photo");
			AMDB.getImageFileDB().updateImageFile(rows.get(i));
		}
		IEclipseContext ctx = TestSupport.context();
		for (Class<?> type : new Class[] { MApplication.class, EModelService.class, EPartService.class })
			ctx.set(type.getName(), Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, (p, m, a) -> null));
		shell = ctx.get(Shell.class);
		part = ContextInjectionFactory.make(ImageInfoModifyPart.class, ctx);
		// The part gets its own copy of the list, so any change it makes to that list does not
		// reach rows.
		part.selectedEntityItem(new ArrayList<>(rows));
	}

	/** Presses 저장 and confirms; the save job is scheduled. */
	private void pressSave() {
		// Answers are set up before the press so the confirm dialog that follows is answered.
		TestSupport.answerDialogs();
		WidgetFind.select(all(shell, Button.class).stream().filter(b -> MovieMessages.Save.equals(b.getText())).findFirst().get());
	}

	/** Presses 저장, confirms, and waits for the save job and its 'saved' message. */
	private void save() {
		pressSave();
		TestSupport.joinJobs();
	}

	private ImageFileEntity db(int i) {
		// Reads the row back from the database by path, so assertions see what was saved rather
		// than the in-memory entity.
		return AMDB.getImageFileDB().getImageFile(rows.get(i).getFilePath());
	}

	@After
	public void dispose() {
		shell.dispose();
	}

	@Test
	public void savesTypedValuesOnAllAndKeepsMixedOnes() throws Exception {
		select("modify");
		// Differing labels and descriptions show as Keep_value, while the shared media group Photo
		// shows as 사진.
		assertEquals(MovieMessages.Keep_value, part.labelCmb.getText());
		assertEquals(MovieMessages.Keep_value, part.descTxt.getText());
		assertEquals("사진", part.mgCmb.getText());
		part.titleCmb.setText("새 제목");
		part.makerCmb.setText("새 작가");
		save();
		for (int i = 0; i < 2; i++) {
			assertEquals("새 제목", db(i).getTitle());
			assertEquals("새 작가", db(i).getMaker());
			// A field left at Keep_value keeps each row's own value.
			assertEquals("L" + i, db(i).getLabel());
			assertEquals("D" + i, db(i).getDesc());
		}
	}

	/** A save still waiting to run when another selection comes writes to the entities it was for. */
	@Test
	public void saveKeepsItsSelection() throws Exception {
		select("modifysel");
		List<ImageFileEntity> others = TestSupport.syncedPngs("modifysel2");
		part.titleCmb.setText("새 제목");
		// The save job is only queued while the job manager is suspended, so the new selection
		// comes in before it runs.
		Job.getJobManager().suspend();
		try {
			pressSave();
			part.selectedEntityItem(new ArrayList<>(others));
		} finally {
			Job.getJobManager().resume();
		}
		TestSupport.joinJobs();
		assertEquals("새 제목", db(1).getTitle());
		// The later selection's rows keep an empty title.
		assertEquals("", AMDB.getImageFileDB().getImageFile(others.get(1).getFilePath()).getTitle());
	}

	@Test
	public void categoriesAreCreatedAndWrittenUnlessKept() throws Exception {
		select("modifycat");
		String cat = "cat" + System.nanoTime();
		part.categoryList.add(cat);
		// With keep off, the category list is written to every row.
		part.cateKeepBtn.setSelection(false);
		save();
		// A new category row is created for the Image media type in AMDB.
		assertNotNull(AMDB.getCategoryDB().getCategory(cat, "Image", DBType.AMDB));
		assertEquals(asList(cat), db(0).getCategoryList());
		assertEquals(asList(cat), db(1).getCategoryList());
		// The list is changed to another name, but with keep on the rows still hold the first
		// category.
		part.categoryList.set(0, cat + "x");
		part.cateKeepBtn.setSelection(true);
		save();
		assertEquals(asList(cat), db(1).getCategoryList());
	}
}
