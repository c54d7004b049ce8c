/*
 * Modal JFace dialog for editing a list of category names, personal tag names or actor names by
 * moving entries between an available list on the left (dataList) and a chosen list on the right
 * (myList). createDialogArea builds the widgets, fills dataList and the name-keyed tables cateHash
 * or actHash through loadingDataList, and seeds myList from the caller's current values. The
 * search field narrows dataList on each key release, the arrow keys step through it, and Enter
 * adds the typed text. On OK, okPressed turns each chosen entry into a stored name, inserts names
 * not found as new categories or actors, and fills workedList. Callers read workedList through
 * getWorkedList after the dialog closes.
 */
package com.brametix.image.dialog;

import com.brametix.conf.ConfigManager;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.EntEntity;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.MediaType;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.util.DateUtils;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/*
 * 카테고리 변경 창
 */
/**
 * The Class DualListDialog.
 */
public class DualListDialog extends Dialog {

	/** The data type. */
	DataType dataType;
	
	/** The search txt. */
	Text searchTxt;
	
	/** The data list. */
	List dataList;
	
	/** The my list. */
	List myList;
	
	/** The act hash. */
	Hashtable<String, EntEntity> actHash = new Hashtable<>();
	
	/** The cate hash. */
	Hashtable<String, CategoryEntity> cateHash = new Hashtable<>();
	
	/** The current list. */
	java.util.List<String> currentList = new ArrayList<>();
	
	/** The worked list. */
	java.util.List<String> workedList = new ArrayList<>();
	
	/** The media type. */
	MediaType mediaType;
	
	/**
	 * Instantiates a new dual list dialog.
	 *
	 * @param parentShell the parent shell
	 * @param dataType the data type
	 * @param currentList the current list
	 * @param mediaType the media type
	 */
	public DualListDialog(Shell parentShell, DataType dataType, java.util.List<String> currentList, MediaType mediaType) {
		super(parentShell);
		// PRIMARY_MODAL blocks input to the parent shell while the dialog is open, and without
		// SWT.RESIZE the window keeps the size set in getInitialSize.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE | SWT.TITLE);
		this.dataType = dataType;
		// The caller's list replaces the empty initializer; it is only read, to seed myList in
		// createDialogArea.
		this.currentList = currentList;
		this.mediaType = mediaType;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Any dataType other than Category or MyTag gets the actor title, which matches the actor
		// branches elsewhere in the class.
		if(dataType == DataType.Category) {
			newShell.setText("카테고리 변경");
		}else if(dataType == DataType.MyTag) {
			newShell.setText("나의 태그 변경");
		}else {
			newShell.setText("배우 변경");
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(500, 400);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginWidth = 20;
		gl_container.verticalSpacing = 10;
		container.setLayout(gl_container);
		
		Composite comp = new Composite(container, SWT.NONE);
		// Three columns: the first row holds searchTxt and the hint label spanning two cells, and
		// the second row holds dataList, the button column and myList.
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(3).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);
		
		searchTxt = new Text(comp, SWT.BORDER | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(searchTxt);
		searchTxt.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Arrow and Enter keys are left out because txtValueChange clears and refills
				// dataList, which would drop the selection the arrow handler just moved and the
				// list Enter reads from.
				if(e.keyCode != SWT.ARROW_DOWN && e.keyCode != SWT.ARROW_UP && e.keyCode != SWT.CR && e.keyCode != SWT.KEYPAD_CR) {
					txtValueChange();
				}
			}
		});
		searchTxt.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					String value = searchTxt.getText().trim();
					// The trimmed text is matched exactly and case-sensitively against myList, so
					// an empty field or a name already chosen adds nothing.
					if(Utils.isNotEmpty(value) && !isMyListContains(value)) {
						//카테고리나 나의 태그를 선택한 경우
						if(dataType == DataType.Category || dataType == DataType.MyTag) {
							CategoryEntity cateEntity = cateHash.get(value);
							if(cateEntity == null) {
								boolean isConfirm = AMDialog.isConfirmed("존재하지 않는 태그입니다. 신규 태그를 적용 하시겠습니까?");
								// Confirming only puts the new name in myList; the database insert
								// is deferred to okPressed, so cancelling the dialog creates
								// nothing.
								if(isConfirm) {
									myList.add(value);
								}
							}else {
								myList.add(value);
							}
						//배우를 선택한 경우
						}else {
							EntEntity entity = actHash.get(value);
							if(entity == null) {
								boolean isConfirm = AMDialog.isConfirmed("존재하지 않는 배우입니다. 신규 배우를 적용 하시겠습니까?");
								if(isConfirm) {
									myList.add(value);
								}
							}else {
								myList.add(value);
							}
						}
					}
				}else if(e.keyCode == SWT.ARROW_DOWN) {
					int index = dataList.getSelectionIndex();
					if(index == -1) {
						index = 0;
					}else {
						// At the last row the index runs past getItemCount and the guard below
						// leaves the selection alone; for example, with 3 items and row 2
						// selected, index 3 fails the check.
						index++;
					}
					if(dataList.getItemCount() > index) {
						dataList.setSelection(index);
						String value = dataList.getItem(index);
						searchTxt.setText(value);
					}
				}else if(e.keyCode == SWT.ARROW_UP) {
					int index = dataList.getSelectionIndex();
					if(index == -1) {
						index = 0;
					}else {
						index--;
						// ARROW_UP clamps at row 0, so pressing it on the first row reselects that
						// row and copies it into the field again.
						if(index < 0) {
							index = 0;
						}
					}
					if(dataList.getItemCount() > index) {
						dataList.setSelection(index);
						String value = dataList.getItem(index);
						searchTxt.setText(value);
					}
				}
			}
		});
		
		Label lbl = new Label(comp, SWT.NONE);
		lbl.setText("Enter시 없는 값일 경우 신규 생성됩니다.");
		lbl.setForeground(AMColor.getColor(99, 99, 255));
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(lbl);
		
		dataList = new List(comp, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().hint(220, SWT.DEFAULT).grab(true, true).applyTo(dataList);
		// Double-clicking an available entry adds it to myList unless an equal string is already
		// there.
		dataList.addListener(SWT.MouseDoubleClick,new Listener() {
		public void handleEvent(Event event) {
				int index = dataList.getSelectionIndex();
				if(index != -1) {
					String value = dataList.getItem(index);
					if(Utils.isNotEmpty(value)) {
						if(!isMyListContains(value)) {
							myList.add(value);
						}
					}
				}
			}
		});
		dataList.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A single click goes through the same code as a default selection, so both copy
				// the selected row into searchTxt.
				widgetDefaultSelected(e);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				int index = dataList.getSelectionIndex();
				if(index != -1) {
					String value = dataList.getItem(index);
					searchTxt.setText(value);
				}
			}
		});
		// Called before myList is created because it only fills dataList and the hash tables, and
		// it must precede any typing since txtValueChange filters cateHash.
		loadingDataList();
		
		Composite actionComp = new Composite(comp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(2, 2).numColumns(1).applyTo(actionComp);
		GridDataFactory.fillDefaults().grab(false, true).align(SWT.CENTER, SWT.CENTER).applyTo(actionComp);
		
		Button allAddBtn = new Button(actionComp, SWT.NONE);
		allAddBtn.setText(">>");
		allAddBtn.setEnabled(false);
		allAddBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().hint(25, SWT.DEFAULT).grab(false, false).align(SWT.CENTER, SWT.CENTER).applyTo(allAddBtn);
		
		Button addBtn = new Button(actionComp, SWT.NONE);
		addBtn.setText(">");
		addBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().hint(25, SWT.DEFAULT).grab(false, false).align(SWT.CENTER, SWT.CENTER).applyTo(addBtn);
		// The three active buttons pass the string keys that changeMyList compares against.
		addBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> changeMyList("ADD")));
		
		Button delBtn = new Button(actionComp, SWT.NONE);
		delBtn.setText("<");
		delBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().hint(25, SWT.DEFAULT).grab(false, false).align(SWT.CENTER, SWT.CENTER).applyTo(delBtn);
		delBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> changeMyList("DEL")));
		
		Button delAllBtn = new Button(actionComp, SWT.NONE);
		delAllBtn.setText("<<");
		delAllBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().hint(25, SWT.DEFAULT).grab(false, false).align(SWT.CENTER, SWT.CENTER).applyTo(delAllBtn);
		delAllBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> changeMyList("DELALL")));
		
		myList = new List(comp, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().hint(220, SWT.DEFAULT).grab(true, true).applyTo(myList);
		// Double-clicking a chosen entry removes only that row.
		myList.addListener(SWT.MouseDoubleClick,new Listener() {
			public void handleEvent(Event event) {
				int index = myList.getSelectionIndex();
				if(index != -1) {
					myList.remove(index);
				}
			}
		});
		// Values are added as given, without checking dataList or duplicates, so an entry can
		// appear here that the left list does not show.
		for(String current : currentList) {
			myList.add(current);
		}
		
		return container;
	}
	
	/**
	 * Checks if is my list contains.
	 *
	 * @param value the value
	 * @return true, if is my list contains
	 */
	private boolean isMyListContains(String value) {
		boolean isContain = false;
		// Compares against the current rows of myList, so entries added earlier in the session
		// count as well.
		String[] myValues = myList.getItems();
		for(String myVal : myValues) {
			if(myVal.equals(value)) {
				isContain = true;
				break;
			}
		}
		return isContain;
	}
	
	/**
	 * Change my list.
	 *
	 * @param changeType the change type
	 */
	private void changeMyList(String changeType) {
		if("ADD".equals(changeType)) {
			// With SWT.MULTI several rows can be selected; each one not already in myList is
			// appended in selection order.
			String[] selList = dataList.getSelection();
			String[] myValues = myList.getItems();
			for(String str : selList) {
				boolean isContain = false;
				for(String myVal : myValues) {
					if(myVal.equals(str)) {
						isContain = true;
					}
				}
				if(!isContain) {
					myList.add(str);
				}
			}
		}else if("DEL".equals(changeType)) {
			String[] selList = myList.getSelection();
			String[] myValues = myList.getItems();
			for(String str : selList) {
				for(String myVal : myValues) {
					if(myVal.equals(str)) {
						// Removal is by value and takes one entry with the text for each selected
						// entry, so two selected copies remove both copies and no more.
						myList.remove(str);
						break;
					}
				}
			}
		}else if("DELALL".equals(changeType)) {
			// After this an OK press returns an empty workedList.
			myList.removeAll();
		}
	}
	
	/**
	 * Loading data list.
	 */
	private void loadingDataList() {
		//카테고리나 나의 태그를 선택한 경우
		if(dataType == DataType.Category || dataType == DataType.MyTag) {
			java.util.List<CategoryEntity> cateList = null;
			// The boolean argument to getCategoryList is true only for MyTag, and this is the only
			// difference between the two loads.
			if(dataType == DataType.MyTag) {
				cateList = AMDB.getCategoryDB().getCategoryList(mediaType, true, IDBConnection.DBType.AMDB);
			}else{
				cateList = AMDB.getCategoryDB().getCategoryList(mediaType, false, IDBConnection.DBType.AMDB);
			}
			// Entries are sorted by stored category name but shown by display name, so the first
			// listing can follow a different order from the one txtValueChange later sorts by
			// display name.
			Collections.sort(cateList, getCateComparator());
			LanguageType cateLang = ConfigManager.instance().imageConfig().categoryLang;
			for(CategoryEntity entity : cateList) {
				dataList.add(entity.getDisplayName(cateLang.getCode()));
				// cateHash is keyed by display name, so two categories with the same display name
				// leave one table entry (the later one) while dataList shows both rows.
				cateHash.put(entity.getDisplayName(cateLang.getCode()), entity);
			}
		//배우를 선택한 경우	
		}else {
			java.util.List<ActorEntity> entList = AMDB.getActorDB().getActorList(mediaType, IDBConnection.DBType.AMDB);
			for(EntEntity entity : entList) {
				dataList.add(entity.getEntName());
				// actHash is keyed by actor name, so a repeated name keeps the later entity.
				actHash.put(entity.getEntName(), entity);
			}
		}
	}

	/**
	 * Txt value change.
	 */
	private void txtValueChange() {
		// dataList is cleared before refilling, so its selection is lost on every call.
		dataList.removeAll();
		String term = searchTxt.getText().trim();
		//카테고리나 나의 태그를 선택한 경우
		if(dataType == DataType.Category || dataType == DataType.MyTag) {
			LanguageType cateLang = ConfigManager.instance().imageConfig().categoryLang;
			java.util.List<String> keyList = new ArrayList<>();
			keyList.addAll(cateHash.keySet());
			// Keys are sorted in natural String order, and the filter below is a case-insensitive
			// substring test; for example, the term "ac" keeps "Action" and "Black".
			Collections.sort(keyList);
			for(String key : keyList) {
				CategoryEntity entity = cateHash.get(key);
				// An empty term matches every key, which brings back the full category list.
				if(entity.getDisplayName(cateLang.getCode()).toLowerCase().indexOf(term.toLowerCase()) != -1 || Utils.isEmpty(term)) {
					dataList.add(entity.getDisplayName(cateLang.getCode()));
				}
			}
		//배우를 선택한 경우	
		}else {
			if(Utils.isNotEmpty(term)) {
				// Actor search queries the database on every key release, and it falls back to
				// MediaDB only when AMDB returns no match. Names found only there are not in
				// actHash, so choosing one makes okPressed insert it as a new actor.
				java.util.List<ActorEntity> dbActList = AMDB.getActorDB().getActorByNameLike(term, IDBConnection.DBType.AMDB);
				if(dbActList.isEmpty()) {
					dbActList = AMDB.getActorDB().getActorByNameLike(term, IDBConnection.DBType.MediaDB);
				}
				for(ActorEntity entity : dbActList) {
					dataList.add(entity.getEntName());
				}
			}else {
				// With an empty term the list is rebuilt from actHash in Hashtable iteration
				// order, not the order of the first load.
				for(EntEntity entity : actHash.values()) {
					dataList.add(entity.getEntName());
				}
			}
		}
	}
	
	/**
	 * Gets the cate comparator.
	 *
	 * @return the cate comparator
	 */
	private Comparator<CategoryEntity> getCateComparator() {
		return new Comparator<CategoryEntity>() {
			public int compare(CategoryEntity o1, CategoryEntity o2) {
				// Orders by stored category name with String.compareTo, which is case-sensitive.
				return o1.getCategoryName().compareTo(o2.getCategoryName());
			}
		};
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Passing false makes neither button the shell's default button.
		createButton(parent, IDialogConstants.OK_ID, "적용", false);
		createButton(parent, IDialogConstants.CANCEL_ID, "취소", false);
	}
	
	/** 
	 * Gets the worked list.
	 *
	 * @return the worked list
	 */
	public java.util.List<String> getWorkedList(){
		return workedList;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// Cleared first so that workedList holds only the entries present when OK is pressed.
		workedList.clear();
		String[] myValues = myList.getItems();
		//카테고리나 나의 태그를 선택한 경우
		if(dataType == DataType.Category || dataType == DataType.MyTag) {
			for(String str : myValues) {
				// myList holds display names in the configured language, and cateHash is keyed by
				// those names. A name found there is turned back into the stored category name, so
				// the caller gets stored names and not display text. The caller's own values are
				// stored names, which are found among the loaded categories by that name.
				CategoryEntity entity = cateHash.get(str);
				if(entity == null) {
					entity = cateHash.values().stream().filter(c -> str.equals(c.getCategoryName())).findFirst().orElse(null);
				}
				if(entity != null) {
					// Known categories are returned by their stored name and are not inserted
					// again.
					workedList.add(entity.getCategoryName());	
				}else {
					// A name found neither by display name nor by stored name becomes a new
					// category of the dialog's media type, with MyTag or Category group settings
					// chosen by dataType.
					entity = new CategoryEntity();
					entity.setCategoryType(mediaType.name());
					//나의 태그 수정
					if(dataType == DataType.MyTag) {
						entity.setMyTagType(true);
						entity.setCategoryGroup("MyTag");						
					}else {
						entity.setMyTagType(false);
						entity.setCategoryGroup("Category");						
					}
					entity.setCategoryName(str);
					// New entries get the fixed sort number 9999 and the current date as flag
					// before being inserted into AMDB.
					entity.setSortNo(9999);
					
					entity.setFlag(DateUtils.getCurrentDate());
					AMDB.getCategoryDB().insertCategory(entity, IDBConnection.DBType.AMDB);	
					workedList.add(str);
				}
			}
		//배우를 선택한 경우	
		}else {
			for(String str : myValues) {
				// Repeated names in myList are skipped, so each actor is returned, and if new
				// inserted, only once.
				if(workedList.contains(str)) continue;
				EntEntity entity = actHash.get(str);
				if(entity != null) {
					workedList.add(str);
				}else {
					ActorEntity actorEntity = new ActorEntity();
					actorEntity.setEntType(mediaType.name());
					// The typed name serves as both the id and the display name of the new actor.
					actorEntity.setEntId(str);
					actorEntity.setEntName(str);
					actorEntity.setFlag("내가 입력한 배우");
					AMDB.getActorDB().insertActor(actorEntity, IDBConnection.DBType.AMDB);
					workedList.add(str);
				}
			}
		}
		// Called last so that workedList is complete when the dialog closes with the OK return
		// code.
		super.okPressed();
	}

	/**
	 * The Enum DataType.
	 */
public enum DataType{ /** The category. */
/**
 * Category and MyTag share the category load, filter and save paths, and differ only in the
 * boolean passed to getCategoryList and the group and tag flag set on new entries; Actor takes the
 * actor paths.
 */
Category, /** The my tag. */
MyTag, /** The actor. */
Actor}
}
