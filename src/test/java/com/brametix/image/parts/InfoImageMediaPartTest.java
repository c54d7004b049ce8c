/*
 * Tests InfoImageMediaPart, the info panel for a selected image file. setUp() stores two synced
 * PNGs, gives the first the categories Action and MyCat and the label S1, and builds the part.
 * Tests select rows, then act on the combos, chips and star rating as a user would, and read the
 * stored rows back through db(). choose() finds a combo by the item it offers and fires its
 * selection.
 */
package com.brametix.image.parts;

import static com.brametix.image.TestSupport.png;
import static com.brametix.image.WidgetFind.all;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brametix.dbs.AMDB;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.SeriesEntity;
import com.brametix.image.TestSupport;
import com.brametix.image.WidgetFind;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.type.NationType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.nebula.widgets.opal.starrating.StarRating;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class InfoImageMediaPartTest {
	private Shell shell;
	private InfoImageMediaPart part;
	private List<ImageFileEntity> rows;

	/** Two synced PNGs, the first with categories; the part is made. */
	private void setUp(String name) throws Exception {
		rows = TestSupport.syncedPngs(name);
		// Action is shown translated as 액션, while MyCat is shown as stored.
		rows.get(0).setCategory(AMJsonHelper.toJson(asList("Action", "MyCat")));
		rows.get(0).setLabel("S1");
		AMDB.getImageFileDB().updateImageFile(rows.get(0));
		IEclipseContext ctx = TestSupport.context();
		shell = ctx.get(Shell.class);
		part = ContextInjectionFactory.make(InfoImageMediaPart.class, ctx);
	}

	private ImageFileEntity db(int i) {
		return AMDB.getImageFileDB().getImageFile(rows.get(i).getFilePath());
	}

	/** Chooses the item in the combo that offers it, as a user's pick does. */
	private void choose(String item) {
		// The first combo that offers the item is used, so an item must be unique to one combo.
		Combo combo = all(shell, Combo.class).stream().filter(c -> c.indexOf(item) >= 0).findFirst().get();
		combo.select(combo.indexOf(item));
		// select() alone fires nothing; the selection event makes the part store the choice.
		WidgetFind.select(combo);
	}

	private List<String> chips() {
		return all(shell, Chips.class).stream().map(Chips::getText).collect(Collectors.toList());
	}

	@After
	public void dispose() {
		shell.dispose();
	}

	@Test
	public void showsSelectedFileAndStoresRateGroupAndCountry() throws Exception {
		setUp("info");
		part.selectedEntityItem(new ArrayList<>(rows.subList(0, 1)));
		// The file name a.png is shown in one of the part's text fields.
		assertTrue(all(shell, Text.class).stream().anyMatch(t -> t.getText().equals("a.png")));
		assertTrue(chips().containsAll(asList("액션", "MyCat")));
		// the series chip opens the series of image media
		WidgetFind.select(all(shell, Chips.class).stream().filter(c -> "S1".equals(c.getText())).findFirst().get());
		List<Object> posted = TestSupport.posted("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM");
		// The series chip posts a SeriesEntity of media type Image on the selection topic.
		assertEquals("Image", ((SeriesEntity) posted.get(posted.size() - 1)).getMediaType());
		choose("웹툰");
		// The shown name 웹툰 is stored as Webtoon.
		assertEquals("Webtoon", db(0).getMediaGroup());
		Event click = new Event();
		click.button = 1;
		click.x = 2 * 18 + 8; // the 3rd 16-pixel star, 2 pixels apart
		// A left-button release at x = 44 falls on the third star and stores a rate of 3.
		all(shell, StarRating.class).get(0).notifyListeners(SWT.MouseUp, click);
		String country = NationType.Japan.toString();
		choose(country);
		ImageFileEntity stored = db(0);
		assertEquals(3, stored.getMyRate());
		assertEquals(country, stored.getRegion());
		// A later rate or country change must not undo the media group chosen before.
		assertEquals("Webtoon", stored.getMediaGroup());
		part.selectedEntityItem(new ArrayList<>(rows.subList(1, 2)));
		// The second row has no categories, so the chips of the first are gone.
		assertFalse(chips().contains("액션"));
	}

	@Test
	public void multiSelectionAppliesGroupToAllAfterConfirm() throws Exception {
		setUp("infomulti");
		// Answers are set before the multi-selection so the confirm to apply to all files is
		// accepted.
		TestSupport.answerDialogs();
		part.selectedEntityItem(new ArrayList<>(rows));
		choose("사진");
		// 사진 is stored as Photo on both selected rows.
		assertEquals("Photo", db(0).getMediaGroup());
		assertEquals("Photo", db(1).getMediaGroup());
	}
}
