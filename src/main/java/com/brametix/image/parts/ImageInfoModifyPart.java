/*
 * An Eclipse e4 part that edits the shared info of one or several selected image file entities.
 * receiveSelectedEntity hands the selection to itemChanged, which refills `list` when the first
 * item is an ImageFileEntity and then calls loading. loading merges each field's distinct values
 * into the combos, the description text and the category and tag lists. A field whose entities
 * disagree shows the Keep value marker, which save reads as null and leaves untouched. save, run
 * after a confirm dialog, adds unknown actors, categories and tags to the database on the UI
 * thread, then a background Job writes the non-null fields and reports through UISynchronize. The
 * widgets are created in postConstruct, so loading and save depend on it having run.
 */
package com.brametix.image.parts;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AMPart;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MediaFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.image.dialog.DualListDialog;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.type.ImageType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.NationType;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.util.DateUtils;
import com.brametix.util.Utils;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ImageFileEntity 의 내용을 변경하한다.<br>
 * ImageFileList에서 하나 또는 복수 item이 선택되었을 때 편집한다.
 */
public class ImageInfoModifyPart extends AMPart<MediaFileEntity> {
	
	/**
	 * Used only to log failures from adding a region to the item list and from inserting a new
	 * actor.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ImageInfoModifyPart.class);

	// set-up
	@Inject
	UISynchronize sync;

	// final static
	static String KEEP_DATA = MovieMessages.Keep_value;
	/**
	 * Blank choice in the read-only group combo. No widget data is stored under this text, so
	 * choosing it leaves every entity's group unchanged when saving.
	 */
	static String BLANK_DATA = "";

	// data
	Combo regionCmb;
	/**
	 * Read-only; its items are KEEP_DATA, BLANK_DATA, then each ImageType display name, with the
	 * ImageType stored as widget data under that name for save to read back.
	 */
	Combo mgCmb; // Media Group Combo : Management Group
	Combo titleCmb;
	Combo linkCmb;
	/**
	 * Filled from getReleasedDate() + "", so entities without a date contribute an empty choice.
	 */
	Combo relDateCmb; // Released Date Combo : production date
	Combo makerCmb; // : Writer - Book, Producer - Movie
	Combo labelCmb; // Book - series
	Text descTxt;
	List<String> actorList = new ArrayList<>();
	Text actorTxt;
	/**
	 * Deduplicated working list behind categoryTxt, replaced by categoryRefresh and handed to
	 * DualListDialog; save writes it as JSON unless cateKeepBtn is ticked.
	 */
	List<String> categoryList = new ArrayList<>();
	Text categoryTxt;
	/**
	 * Same role as categoryList, for tags shown in myTagTxt.
	 */
	List<String> myTagList = new ArrayList<>();
	Text myTagTxt;
	/**
	 * When checked, save writes no category. loading ticks it whenever any selected entity has a
	 * category; an OK from the edit dialog clears it.
	 */
	Button cateKeepBtn;
	Button myTagKeepBtn;
	
	ScrolledComposite scrolledComposite;
	Composite comp;

	@Inject MApplication app;
	@Inject EModelService modelService;
	@Inject EPartService partService;

	/**
	 * Current selection, cleared and refilled by itemChanged; save copies it before its job runs.
	 */
	List<MediaFileEntity> list = new ArrayList<>();
	
	List<CategoryEntity> cateList;
	
	/**
	 * Checked means the director field is set to MovieFileEntity.FORCE_SYNC on save, unchecked
	 * means ""; it is written only while enabled.
	 */
	Button syncBtn;
	Label syncDesc;
	Button saveBtn;
	Group actorGroup;
	Group myTagGroup;
	Group syncGroup;
	Label mediaGroupLbl;
	Label makerLbl;

	@Inject
	public ImageInfoModifyPart() {
	}

	@PostConstruct
	public void postConstruct(Composite parent) {
		parent.setLayout(new FillLayout());
		// Only vertical scrolling; the minimum size is recomputed from comp's width in the resize
		// listener at the end of postConstruct.
		scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(scrolledComposite);

		comp = new Composite(scrolledComposite, SWT.NONE);
		// Four columns hold two label and field pairs per row; span(3, 1) gives a field the rest
		// of its row.
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(4).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		// ****** top part - Nation, Group, Writer, Series, Released Date, Title ********//
		Label lbl = new Label(comp, SWT.NONE);
		lbl.setText(MovieMessages.Country);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		regionCmb = new Combo(comp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(regionCmb);
		// KEEP_DATA goes first so a mixed selection can show it; loading later appends stored
		// regions that are not already items.
		regionCmb.add(KEEP_DATA);
		for(NationType nationType : NationType.values()) {
			regionCmb.add(nationType.toString());
		}
		
		mediaGroupLbl = new Label(comp, SWT.NONE);
		mediaGroupLbl.setText("그   룹");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(mediaGroupLbl);
		mgCmb = new Combo(comp, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(mgCmb);
		mgCmb.add(KEEP_DATA);
		// Added as the second item so a selection whose group is empty can display it, since a
		// read-only combo only shows its own items.
		mgCmb.add(BLANK_DATA); // blank data(attention !!)
		for(ImageType imgType : ImageType.values()) {
			mgCmb.add(imgType.getDisplayName());
			// The display name is both the item text and the key, so save maps the chosen text
			// straight back to the enum.
			mgCmb.setData(imgType.getDisplayName(), imgType);
		}

		makerLbl = new Label(comp, SWT.NONE);
		makerLbl.setText(MovieMessages.Studio);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(makerLbl);
		makerCmb = new Combo(comp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(makerCmb);

		lbl = new Label(comp, SWT.NONE);
		lbl.setText("시리즈");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		labelCmb = new Combo(comp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(labelCmb);
		
		lbl = new Label(comp, SWT.NONE);
		lbl.setText(MovieMessages.Released_date);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		relDateCmb = new Combo(comp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(relDateCmb);

		lbl = new Label(comp, SWT.NONE);
		lbl.setText(MovieMessages.Title);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		titleCmb = new Combo(comp, SWT.NONE);
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(titleCmb);
		titleCmb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});

		lbl = new Label(comp, SWT.NONE);
		lbl.setText(MovieMessages.Desc);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		descTxt = new Text(comp, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Three text lines tall; the vertical scroll bar handles longer text.
		gridData.heightHint = 3 * descTxt.getLineHeight();
		gridData.horizontalSpan = 3;
		descTxt.setLayoutData(gridData);
		
		lbl = new Label(comp, SWT.NONE);
		lbl.setText(MovieMessages.Link);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		linkCmb = new Combo(comp, SWT.NONE);
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(linkCmb);
		linkCmb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {}
		});

		// ***** 4th. part - categoryList  ************ //
		Group categoryGroup = new Group(comp, SWT.SMOOTH);
		categoryGroup.setText(MovieMessages.Category);
		GridLayoutFactory.fillDefaults().margins(3, 3).numColumns(3).applyTo(categoryGroup);
		GridDataFactory.fillDefaults().span(6, 1).grab(true, false).applyTo(categoryGroup);
		cateKeepBtn = new Button(categoryGroup, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.TOP).applyTo(cateKeepBtn);
		cateKeepBtn.setText(MovieMessages.Keep_value);
		categoryTxt = new Text(categoryGroup, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		categoryTxt.setForeground(AMColor.COLOR_DARK_MAGENTA);
		GridDataFactory.fillDefaults().hint(30, 30).grab(true, false).applyTo(categoryTxt);
		Button cateChangeBtn = new Button(categoryGroup, SWT.NONE);
		cateChangeBtn.setText(MovieMessages.Edit);
		cateChangeBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().hint(30, SWT.DEFAULT).grab(false, false).applyTo(cateChangeBtn);
		// Read once when the part is built; both edit dialogs use this value.
		MediaType mediaType = ConfigManager.instance().getMediaType();
		cateChangeBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
			{
				// The dialog receives the live categoryList; the result is applied only through
				// categoryRefresh on OK.
				DualListDialog dlg = new DualListDialog(parent.getShell(), DualListDialog.DataType.Category, categoryList,
						mediaType);
				// On OK the edited list replaces the merged one and Keep is cleared so the new list
				// is written.
				if(dlg.open() == Window.OK) {
					List<String> workedList = dlg.getWorkedList();
					categoryRefresh(workedList);
					cateKeepBtn.setSelection(false);
				}
			}));

		// ***** 4th. part - myTagList ************ //
		myTagGroup = new Group(comp, SWT.SMOOTH);
		myTagGroup.setText(MovieMessages.Mytag);
		GridLayoutFactory.fillDefaults().margins(3, 3).numColumns(3).applyTo(myTagGroup);
		GridDataFactory.fillDefaults().span(6, 1).grab(true, false).applyTo(myTagGroup);
		myTagKeepBtn = new Button(myTagGroup, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.TOP).applyTo(myTagKeepBtn);
		myTagKeepBtn.setText(MovieMessages.Keep_value);
		myTagTxt = new Text(myTagGroup, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		myTagTxt.setForeground(AMColor.COLOR_DARK_MAGENTA);
		GridDataFactory.fillDefaults().hint(30, 30).grab(true, false).applyTo(myTagTxt);
		Button myTagChangeBtn = new Button(myTagGroup, SWT.NONE);
		myTagChangeBtn.setText(MovieMessages.Edit);
		myTagChangeBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().hint(30, SWT.DEFAULT).grab(false, false).applyTo(myTagChangeBtn);
		myTagChangeBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			DualListDialog dlg = new DualListDialog(parent.getShell(), DualListDialog.DataType.MyTag, myTagList,
					mediaType);
			// On OK the tag list is replaced and Keep is cleared, so the new tags are written on
			// save.
			if(dlg.open() == Window.OK) {
				List<String> workedList = dlg.getWorkedList();
				AMJsonHelper.toJson(workedList);
				myTagRefresh(workedList);
				myTagKeepBtn.setSelection(false);
			}
		}));

		// ****** synchronized part ********* //
		syncGroup = new Group(comp, SWT.SMOOTH);
		syncGroup.setText(MovieMessages.Sync_force);
		GridLayoutFactory.fillDefaults().margins(3, 3).numColumns(2).applyTo(syncGroup);
		GridDataFactory.fillDefaults().span(6, 1).grab(true, false).applyTo(syncGroup);

		syncBtn = new Button(syncGroup, SWT.CHECK);
		syncBtn.setForeground(AMColor.getColor(0, 0, 200));
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.TOP).applyTo(syncBtn);
		syncBtn.setText(MovieMessages.Sync);
		syncBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
		}));
		syncDesc = new Label(syncGroup, SWT.WRAP);
		syncDesc.setForeground(AMColor.getColor(99, 99, 255));
		syncDesc.setText(" ");
		GridDataFactory.fillDefaults().grab(true, false).hint(60, SWT.DEFAULT).applyTo(syncDesc);
		Label lblx = new Label(syncGroup, SWT.WRAP);
		lblx.setForeground(AMColor.getColor(150, 0, 0));
		lblx.setText(MovieMessages.Check_only_cant_sync);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(lblx);

		Label exLabel = new Label(comp, SWT.NONE);
		exLabel.setForeground(AMColor.getColor(99, 99, 255));
		GridDataFactory.fillDefaults().span(6, 1).grab(true, false).applyTo(exLabel);
		exLabel.setText(MovieMessages.Can_multi_change_if_same_info);
		exLabel = new Label(comp, SWT.NONE);
		GridDataFactory.fillDefaults().span(6, 1).grab(true, false).applyTo(exLabel);
		exLabel.setText(MovieMessages.Not_change_if_keep_value);

		saveBtn = new Button(comp, SWT.NONE);
		saveBtn.setText(MovieMessages.Save);
		GridDataFactory.fillDefaults().span(6, 1).hint(150, SWT.DEFAULT).align(SWT.CENTER, SWT.CENTER).grab(false, false)
				.applyTo(saveBtn);
		// Nothing is written unless the user confirms.
		saveBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			if(AMDialog.isConfirmed(MovieMessages.Do_you_save)) {
				save();
			}
		}));

		scrolledComposite.setContent(comp);

		// Setting the minimum size to comp's height at the current width makes the scroll bar
		// appear when the content is taller than the part.
		scrolledComposite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle r = scrolledComposite.getClientArea();
				scrolledComposite.setMinSize(comp.computeSize(r.width, SWT.DEFAULT));
			}
		});
	}

	/**
	 * Collects each field's distinct values in first-seen order across `list`, then pushes them to
	 * the widgets. One distinct value shows that value, several show KEEP_DATA, and none leaves
	 * the field empty or unchanged.
	 */
	private void loading() {
		titleCmb.removeAll();
		linkCmb.removeAll();
		makerCmb.removeAll();
		labelCmb.removeAll();

		List<String> regionList = new ArrayList<>();
		List<String> mgList = new ArrayList<>();
		List<String> relDateList = new ArrayList<>();
		List<String> titleList = new ArrayList<>();
		List<String> makerList = new ArrayList<>();
		List<String> labelList = new ArrayList<>();
		List<String> genreList = new ArrayList<>();
		List<String> tagList = new ArrayList<>();
		List<String> descList = new ArrayList<>();
		List<String> linkList = new ArrayList<>();
		List<Boolean> syncList = new ArrayList<>();
		boolean allForceSync = true;
		Iterator<MediaFileEntity> iter = list.iterator();
		while(iter.hasNext()) {
			MediaFileEntity entity = iter.next();
			if(!regionList.contains(entity.getRegion())) {
				regionList.add(entity.getRegion());
			}
			if(!mgList.contains(entity.getMediaGroup())) {
				mgList.add(entity.getMediaGroup());
			}
			// An unset date reads as "", so it shows as a blank choice.
			if(!relDateList.contains(entity.getReleasedDate() + "")) {
				relDateList.add(entity.getReleasedDate() + "");
			}
			if(!titleList.contains(entity.getTitle()) && entity.getTitle() != null) {
				titleList.add(entity.getTitle());
			}

			// A null URL and any URL containing the skip marker both become "", so they merge into
			// one blank choice.
			String url = entity.getRefUrl() == null ? "" : entity.getRefUrl();
			if(url.indexOf("javlibrary") != -1) { // 스킵
				url = "";
			}
			if(!linkList.contains(url)) {
				linkList.add(url);
			}
			
			if(!makerList.contains(entity.getMaker()) && entity.getMaker() != null) {
				makerList.add(entity.getMaker());
			}
			if(!labelList.contains(entity.getLabel()) && entity.getLabel() != null) {
				labelList.add(entity.getLabel());
			}
			if(!descList.contains(entity.getDesc())) { // description
				descList.add(entity.getDesc());
			}
			// An empty director maps to false, anything else to true. allForceSync drops to false
			// once any non-empty director differs from FORCE_SYNC. Example: directors "" and
			// FORCE_SYNC give syncList [false, true] while allForceSync stays true.
			Boolean sync = Boolean.TRUE; // 동기화 했었음
			if(Utils.isEmpty(entity.getDirector())) {
				sync = Boolean.FALSE; // 동기화 되지 않음
			} else {
				if(!MovieFileEntity.FORCE_SYNC.equals(entity.getDirector())) { // 강제 동기화가 아닌 것이 있으면
					if(allForceSync) {
						allForceSync = false;
					}
				}
			}
			if(!syncList.contains(sync)) {
				syncList.add(sync);
			}
			// Values are gathered with duplicates; categoryRefresh and myTagRefresh remove them
			// after sorting.
			genreList.addAll(entity.getCategoryList());
			tagList.addAll(entity.getMyTagList());
		}

		List<String> cRegionList = Arrays.asList(regionCmb.getItems());
		if(cRegionList == null) {
			cRegionList = new ArrayList<>();
		}
		// Empty regions are never added as items, but they still count in regionList for the
		// KEEP_DATA decision below.
		for(String region : regionList) {
			if(Utils.isEmpty(region)) {
				continue;
			}
			if(!cRegionList.contains(region)) {
				regionCmb.add(region);
				try {
					cRegionList.add(region);
				} catch(Exception e) {
					logger.error("", e);
				}
			}
		}
		// Example: regions "KR" and null give two values, so KEEP_DATA is shown. With no entities,
		// the combo keeps its previous text.
		if(regionList.size() > 1) {
			regionCmb.setText(KEEP_DATA);
		} else if(regionList.size() == 1) {
			regionCmb.setText(regionList.get(0));
		}

		// Each call sorts its list and puts KEEP_DATA in front when there is more than one value.
		comboValueArrange(titleCmb, titleList);
		comboValueArrange(makerCmb, makerList);
		comboValueArrange(labelCmb, labelList);
		comboValueArrange(linkCmb, linkList);
		
		// MediaGroup : the stored ImageType name is shown by its display name, as the read-only combo
		// ignores any other text and would keep the previous selection's group.
		if(mgList.size() == 0) {
			mgCmb.setText("");
		} else if(mgList.size() == 1) {
			mgCmb.setText(Utils.isEmpty(mgList.get(0)) ? BLANK_DATA : ImageType.getDisplayName(mgList.get(0)));
		} else {
			mgCmb.setText(KEEP_DATA);
		}

		comboValueArrange(relDateCmb, relDateList);

		// Several distinct descriptions show KEEP_DATA, and save skips the description while that
		// marker appears anywhere in the text.
		if(descList.size() == 0) {
			descTxt.setText("");
		} else if(descList.size() == 1) {
			descTxt.setText(descList.get(0));
		} else {
			descTxt.setText(KEEP_DATA);
		}

		// A single shared state is shown as is. It is locked only when every entity was synced and
		// at least one director is not FORCE_SYNC.
		if(syncList.size() == 1) { // all data has selectedYN value
			syncBtn.setSelection(syncList.get(0));
			if((syncList.get(0) == Boolean.TRUE) && !allForceSync) { // 강제 동기화 할 수 없는 값임
				syncBtn.setEnabled(false);
			} else {
				syncBtn.setEnabled(true);
			}
			syncDesc.setText("");
		} else { // 여러개 선택 됨
			if(!syncList.isEmpty()) {
				syncBtn.setSelection(syncList.get(0));
			}
			if(!allForceSync) { // 강제 동기화 할 수 없는 값들임
				syncDesc.setText(MovieMessages.Already_auto_sync);
				syncBtn.setEnabled(false);
			} else {
				syncBtn.setEnabled(true);
				syncDesc.setText(MovieMessages.Exists_force_sync);
			}
		}
		
		// Sorting first makes the joined text alphabetical and keeps the first occurrence of each
		// value after deduplication.
		Collections.sort(genreList);
		Collections.sort(tagList);
		
		// genre data loading
		categoryRefresh(genreList);
		// tag data loading
		myTagRefresh(tagList);

		// Keep is ticked whenever existing values are found, so a plain save never overwrites
		// categories or tags the entities already have.
		cateKeepBtn.setSelection(genreList.size() > 0);
		myTagKeepBtn.setSelection(tagList.size() > 0);
	}

	/**
	 * Rebuilds categoryList from newList without duplicates and shows them joined by ", ".
	 * Example: [a, a, b] gives "a, b".
	 */
	private void categoryRefresh(List<String> newList) {
		categoryList.clear();
		String cateValue = "";
		for(String value : newList) {
			if(!categoryList.contains(value)) {
				categoryList.add(value);
				if(Utils.isEmpty(cateValue)) {
					cateValue = value;
				} else {
					cateValue = cateValue + ", " + value;
				}
			}
		}
		categoryTxt.setText(cateValue);
	}

	/**
	 * Same deduplicate-and-join as categoryRefresh, applied to myTagList and myTagTxt.
	 */
	private void myTagRefresh(List<String> newList) {
		myTagList.clear();
		String tagValue = "";
		for(String value : newList) {
			if(!myTagList.contains(value)) {
				myTagList.add(value);
				if(Utils.isEmpty(tagValue)) {
					tagValue = value;
				} else {
					tagValue = tagValue + ", " + value;
				}
			}
		}
		myTagTxt.setText(tagValue);
	}

	/**
	 * Reads every widget on the UI thread into values that are null for "keep". It inserts unknown
	 * actors, categories and tags, then schedules a Job that applies only the non-null values to
	 * each selected entity and stores image entities.
	 */
	public void save() {
		if(list == null) {
			return;
		}
		
		MediaType mediaType = ConfigManager.instance().getMediaType();

		String region = getSelectValue(regionCmb);
		String mg = getSelectValue(mgCmb);
		String title = getSelectValue(titleCmb);
		String link = getSelectValue(linkCmb);
		String relDate = getSelectValue(relDateCmb);
		String maker = getSelectValue(makerCmb);
		String label = getSelectValue(labelCmb);
		// Any text containing KEEP_DATA counts as keep; otherwise the trimmed text replaces every
		// entity's description, even when empty.
		String desc = (descTxt.getText().indexOf(KEEP_DATA) != -1 ? null : descTxt.getText().trim());
		
		List<String> entList = new ArrayList<>();
		// Each non-empty name missing from the actor DB is inserted as a new entity before being
		// collected; an insert failure is logged and the name is still kept.
		for(String str : actorList) { // 여러명 Actor
			if(Utils.isEmpty(str)) {
				continue;
			}
			ActorEntity actorEntity = AMDB.getActorDB().getActorByName(str, IDBConnection.DBType.AMDB);
			if(actorEntity == null) {
				actorEntity = new ActorEntity();
				actorEntity.setEntId(str);
				actorEntity.setEntName(str);
				actorEntity.setEntType(mediaType.name());
				actorEntity.setFlag("BRAMETIX");
				try {
					AMDB.getEntDB().insertEntity(actorEntity, IDBConnection.DBType.AMDB);
				} catch(Exception e) {
					logger.error("", e);
				}
			}
			entList.add(str);
		}

		// An exception stops the loop, and only the names handled before it are written to the
		// entities.
		List<String> tempList = new ArrayList<>();
		try {
			for(String str: categoryList) { 
				if(Utils.isEmpty(str)) {
					continue;
				}
				// Categories are looked up per media type, so the same name under another type is
				// inserted again.
				CategoryEntity cateEntity = AMDB.getCategoryDB().getCategory(str, mediaType.name(), IDBConnection.DBType.AMDB);
				if(cateEntity == null) { // db에 없는 data
					cateEntity = new CategoryEntity(str);
					cateEntity.setCategoryType(mediaType.name());
					cateEntity.setMyTagType(false);
					cateEntity.setCategoryGroup("Category");
					cateEntity.setFlag(DateUtils.getCurrentDate());
					AMDB.getCategoryDB().insertCategory(cateEntity, IDBConnection.DBType.AMDB);
				}
				tempList.add(str);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}		
		// Serialized before tempList is reused, so clearing it below does not affect the stored
		// category string.
		String _cateStr = AMJsonHelper.toJson(tempList);
		if(cateKeepBtn.getSelection()) {
			_cateStr = null;
		}
		final String cateStr = _cateStr;
		
		tempList.clear();
		try {
			for(String str : myTagList) {
				if(Utils.isEmpty(str)) {
					continue;
				}
				CategoryEntity cateEntity = AMDB.getCategoryDB().getCategory(str, mediaType.name(), IDBConnection.DBType.AMDB);
				if(cateEntity == null) { // db에 없는 data
					cateEntity = new CategoryEntity(str);
					cateEntity.setMyTagType(true);
					cateEntity.setCategoryType(mediaType.name());
					cateEntity.setCategoryGroup("MyTag");
					cateEntity.setFlag(DateUtils.getCurrentDate());
					AMDB.getCategoryDB().insertCategory(cateEntity, IDBConnection.DBType.AMDB);
				}
				tempList.add(str);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}		
		String _tagStr = AMJsonHelper.toJson(tempList);
		if(myTagKeepBtn.getSelection()) {
			_tagStr = null;
		}
		final String tagStr = _tagStr;
		
		// Read here because SWT widgets may only be queried on the UI thread, and the job runs
		// elsewhere.
		boolean syncBtnEnabled = syncBtn.isEnabled();
		boolean syncBtnChecked = syncBtn.getSelection();

		// Media Group : the combo must be read in the UI thread, not in the job
		ImageType _mgType = null;
		// Both blank and KEEP_DATA leave mgType null, so the group is written only when a real
		// ImageType is chosen.
		if(mg != null) {
			try {
				_mgType = (ImageType)mgCmb.getData(mg);
			} catch(Exception e) {
			}
		}
		final ImageType mgType = _mgType;

		// Every captured value is final and null means "keep"; each selected entity gets only the
		// non-null fields, so one save can change several items that share the same info. The job
		// works on a copy of the selection, which a new selection clears and refills meanwhile.
		final List<MediaFileEntity> saveList = new ArrayList<>(list);
		// Progress has two units, both reported after the loop, so the bar jumps from zero to done
		// once all entities are written.
		Job job = Job.create("ImageFile Save", monitor -> {
			monitor.beginTask(MovieMessages.Saving, 2);
			for(MediaFileEntity entity : saveList) {
				monitor.setTaskName(entity.getFileName());
				if(title != null) {
					entity.setTitle(title);
				}
				if(link != null) {
					entity.setRefUrl(link);
				}
				if(region != null) {
					entity.setRegion(region);
				}
				// Media Group
				if(mgType != null) {
					entity.setMediaGroup(mgType.name());
				}
				if(relDate != null) {
					entity.setReleasedDate(relDate);
				}
				if(maker != null) {
					entity.setMaker(maker);
				}
				if(label != null) {
					entity.setLabel(label);
				}
				if(desc != null) {
					entity.setDesc(desc);
				}
				if(cateStr != null) {
					entity.setCategory(cateStr);
				}
				if(tagStr != null) {
					entity.setMyTag(tagStr);
				}
				// A disabled button means the sync state must not change, so the director is left
				// as loaded.
				if(syncBtnEnabled) {
					if(syncBtnChecked) {
						entity.setDirector(MovieFileEntity.FORCE_SYNC);
					} else {
						entity.setDirector("");
					}
				}
				// Only ImageFileEntity instances are persisted; itemChanged fills `list` with
				// nothing else.
				if(entity instanceof ImageFileEntity) {
					AMDB.getImageFileDB().updateImageFile((ImageFileEntity) entity);
				}
			}
			monitor.worked(1);
			monitor.worked(1);
			monitor.done();
			// The confirmation dialog is a UI call, so it is run on the UI thread once the job
			// finishes.
			sync.syncExec(new Runnable() {
				@Override
				public void run() {
					AMDialog.inform(MovieMessages.Saved);
				}
			});
		});
		job.schedule();
	}

	/**
	 * Returns the trimmed combo text, or null when the text contains KEEP_DATA, meaning the field
	 * must not change.
	 */
	private String getSelectValue(Combo combo) {
		String val = combo.getText().trim();
		if(val.indexOf(KEEP_DATA) != -1) {
			val = null;
		}
		return val;
	}
	
	/**
	 * Replaces the combo items with the sorted values. Example: [b, a] becomes KEEP_DATA, a, b
	 * with KEEP_DATA selected; [a] selects a; an empty list leaves no items and no selection. The
	 * caller's list is sorted in place.
	 */
	private void comboValueArrange(Combo combo, List<String> list) {
		int size = list.size();
		Collections.sort(list);
		String[] arr = list.toArray(new String[0]);
		combo.setItems(arr);
		if(size > 1) {
			combo.add(KEEP_DATA, 0);
			combo.select(0);
		} else if(size == 1) {
			combo.select(0);
		}
	}

	@Override
	public void refresh() {
	}

	/**
	 * Only the first element's type is checked before each element is cast. A non-image selection
	 * leaves `list` empty and the widgets showing the previous values.
	 */
	private void itemChanged(List<AMEntity> selectedList) {
		list.clear();
		if(selectedList.isEmpty())
			return;
		if(selectedList.get(0) instanceof ImageFileEntity) {
			for(Object obj : selectedList) {
				ImageFileEntity entity = (ImageFileEntity) obj;
				list.add(entity);
			}
			// For images the maker field is labelled as writer, and the sync and tag groups are
			// hidden. Their values still take part in save.
			makerLbl.setText(MovieMessages.Writer);
			syncGroup.setVisible(false);
			myTagGroup.setVisible(false);
			loading();
		}
	}

	@Override
	@PreDestroy
	public void dispose() {
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		// Unchecked cast; itemChanged relies on the elements being AMEntity.
		List<AMEntity> selectedList = (List)entityList;
		itemChanged(selectedList);
	}

	@Override
	public List<MediaFileEntity> getList() {
		return list;
	}

}
