package com.brametix.image.dialog;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.CategoryEntity;
import com.brametix.image.TestSupport;
import com.brametix.image.WidgetFind;
import com.brametix.image.dialog.DualListDialog.DataType;
import com.brametix.model.type.MediaType;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DualListDialogTest {
	private Shell shell;
	private DualListDialog dlg;

	@Before
	public void create() {
		TestSupport.answerDialogs();
		shell = TestSupport.context().get(Shell.class);
	}

	@After
	public void dispose() {
		shell.dispose();
	}

	private void open() {
		dlg = new DualListDialog(shell, DataType.Category, new ArrayList<>(), MediaType.Image);
		dlg.create();
	}

	/** Types the text into the search field and presses Enter. */
	private void enter(String text) {
		dlg.searchTxt.setText(text);
		Event e = new Event();
		e.keyCode = SWT.CR;
		e.character = SWT.CR;
		dlg.searchTxt.notifyListeners(SWT.KeyDown, e);
	}

	private void apply() {
		WidgetFind.select(WidgetFind.all(dlg.getShell(), Button.class).stream().filter(b -> "적용".equals(b.getText())).findFirst().get());
	}

	@Test
	public void newNameIsConfirmedAndStoredAsCategory() {
		open();
		String name = "new" + System.nanoTime();
		enter(name);
		assertTrue(asList(dlg.myList.getItems()).contains(name));
		apply();
		assertEquals(asList(name), dlg.getWorkedList());
		CategoryEntity stored = AMDB.getCategoryDB().getCategory(name, "Image", DBType.AMDB);
		assertEquals("Category", stored.getCategoryGroup());
		assertFalse(stored.isMyTagType());
	}

	@Test
	public void existingCategoryIsListedOnceAndReturnedByStoredName() {
		CategoryEntity action = new CategoryEntity("Action");
		action.setCategoryType("Image");
		action.setCategoryGroup("Category");
		AMDB.getCategoryDB().insertCategory(action, DBType.AMDB);
		open();
		assertTrue(asList(dlg.dataList.getItems()).contains("액션"));
		enter("액션");
		enter("액션");
		assertEquals(asList("액션"), asList(dlg.myList.getItems()));
		apply();
		assertEquals(asList("Action"), dlg.getWorkedList());
	}
}
