/*
 * Drives DualListDialog on a fresh test shell. Text typed into its search field and confirmed with
 * Enter lands in myList, the apply button fixes the choice, and getWorkedList together with the
 * category and actor tables shows what was kept. answerDialogs is started before each test, so any
 * confirmation the dialog opens is accepted automatically.
 */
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
		// Each test gets a new context, which clears the recorded posts and calls and creates its
		// own 1000x800 shell; only that shell is kept.
		shell = TestSupport.context().get(Shell.class);
	}

	@After
	public void dispose() {
		shell.dispose();
	}

	private void open(DataType dataType) {
		// The starting selection is an empty, mutable list; one test instead reopens the dialog
		// with a copy of an earlier result.
		dlg = new DualListDialog(shell, dataType, new ArrayList<>(), MediaType.Image);
		dlg.create();
	}

	/** Types the text into the search field and presses Enter. */
	private void enter(String text) {
		dlg.searchTxt.setText(text);
		Event e = new Event();
		e.keyCode = SWT.CR;
		e.character = SWT.CR;
		// Both keyCode and character are set to CR, so a key listener that checks either field
		// reacts.
		dlg.searchTxt.notifyListeners(SWT.KeyDown, e);
	}

	private void apply() {
		// The apply button is found by its label text, so changing that label breaks this lookup.
		WidgetFind.select(WidgetFind.all(dlg.getShell(), Button.class).stream().filter(b -> "적용".equals(b.getText())).findFirst().get());
	}

	@Test
	public void newNameIsConfirmedAndStoredAsCategory() {
		open(DataType.Category);
		// The nanoTime suffix keeps the name from colliding with a row left by an earlier test or
		// run.
		String name = "new" + System.nanoTime();
		enter(name);
		assertTrue(asList(dlg.myList.getItems()).contains(name));
		apply();
		assertEquals(asList(name), dlg.getWorkedList());
		CategoryEntity stored = AMDB.getCategoryDB().getCategory(name, "Image", DBType.AMDB);
		// A name confirmed in the dialog is stored in the Category group, not as a personal tag.
		assertEquals("Category", stored.getCategoryGroup());
		assertFalse(stored.isMyTagType());
	}

	@Test
	public void existingCategoryIsListedOnceAndReturnedByStoredName() {
		CategoryEntity action = new CategoryEntity("Action");
		action.setCategoryType("Image");
		action.setCategoryGroup("Category");
		action.setSortNo(3);
		AMDB.getCategoryDB().insertCategory(action, DBType.AMDB);
		open(DataType.Category);
		// The stored name Action is listed as 액션, so the list shows a display label while
		// getWorkedList returns the stored name.
		assertTrue(asList(dlg.dataList.getItems()).contains("액션"));
		enter("액션");
		// Entering the same label twice must still leave a single entry in myList.
		enter("액션");
		assertEquals(asList("액션"), asList(dlg.myList.getItems()));
		apply();
		assertEquals(asList("Action"), dlg.getWorkedList());
		// reopened with the stored name it returned, it keeps that category as it is
		dlg = new DualListDialog(shell, DataType.Category, new ArrayList<>(dlg.getWorkedList()), MediaType.Image);
		dlg.create();
		apply();
		assertEquals(asList("Action"), dlg.getWorkedList());
		// Applying the stored name again leaves the existing row untouched, so its sort number
		// stays 3 and is not reset.
		assertEquals(3, AMDB.getCategoryDB().getCategory("Action", "Image", DBType.AMDB).getSortNo());
	}

	/** A new actor is stored on 적용; a second dialog lists it, and choosing it again stores no copy. */
	@Test
	public void newActorIsStoredOnceAndListedAgain() {
		String name = "actor" + System.nanoTime();
		for (int i = 0; i < 2; i++) {
			open(DataType.Actor);
			// On the first pass the actor is absent; on the second pass it is listed, because the
			// first apply stored it.
			assertEquals(i == 1, asList(dlg.dataList.getItems()).contains(name));
			enter(name);
			apply();
			assertEquals(asList(name), dlg.getWorkedList());
		}
		// getActorByNameLike could also match names that contain this one; the nanoTime suffix
		// keeps the expected count at exactly one.
		assertEquals(1, AMDB.getActorDB().getActorByNameLike(name, DBType.AMDB).size());
	}
}
