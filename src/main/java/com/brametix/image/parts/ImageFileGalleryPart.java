/*
 * Shows image files and folders from the database as a paged Nebula gallery, grouped by media
 * group, with viewer and paging controls above it. Loading starts from receiveSelectedEntity or
 * the refresh event, which call entityLoading with an entity. For a folder it runs a background
 * job (optional disk sync, then a paged query) and hands the results back to the UI thread; for a
 * category or studio it queries directly. Results pass through pageCntComboRefresh and then
 * galleryLoading, which sorts, groups and builds the items. The paging controls change pageNo or
 * pageSize and reload the current amEntity. Double-click opens a web viewer or a slide dialog,
 * depending on counts and the viewer switch.
 */
package com.brametix.image.parts;

import com.brametix.conf.ConfigManager;
import com.brametix.core.dnd.AMEntityTransfer;
import com.brametix.core.dnd.GalleryItemDragListener;
import com.brametix.core.media.util.AMSortUtils;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.core.service.PartsHelper;
import com.brametix.core.web.ImageViewWebDialog;
import com.brametix.core.web.ParamContext;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.StudioEntity;
import com.brametix.image.dialog.SlideDialog;
import com.brametix.image.helper.ImageFileLoadHelper;
import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.ImageType;
import com.brametix.model.type.ImageViewerType;
import com.brametix.model.type.MediaType;
import com.brametix.nebula.gallery.AMGalleryDragSourceEffect;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.theme.ThemeUtil;
import com.brametix.util.file.FileUtil;
import com.github.pagehelper.PageInfo;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageFileGalleryPart extends AbstractGalleryPart<ImageFileEntity> {
	private static final Logger				logger				= LoggerFactory.getLogger(ImageFileGalleryPart.class);
	/**
	 * Decides which dialog a double-click opens; createComposite replaces this default with the
	 * configured value.
	 */
	private ImageViewerType					imageViewerType		= ImageViewerType.Gallery;
	private Composite						parent;
	private Display							display;
	@Inject
	private UISynchronize					sync;
	@Inject
	private ESelectionService				selectionService;
	@Inject
	private EMenuService					menuService;
	@Inject 
	private IAMPartService		amPartService;
	/**
	 * Passed to every entity's getImage when galleryLoading builds thumbnails.
	 */
	boolean isCoverView = false;
	@Inject
	private IEventBroker					eventBroker;
	private Text							pageSizeTxt;
	private TableCombo						pageCmb;
	/**
	 * Total row count reported by the last query, not the size of the current page; the plain-file
	 * double-click compares it with limitFileNo.
	 */
	private long							totalCnt			= 0;
	private int								pageSize			= 100;
	/**
	 * One-based page number sent to the database query; it is reset to 1 whenever a new entity, a
	 * refresh or a new page size arrives.
	 */
	private int								pageNo				= 1;
	private Label							lblTotalCnt;
	/**
	 * Entity most recently loaded; paging reloads it, and the folder job drops its result unless
	 * this field still holds that same folder object.
	 */
	private AMEntity						amEntity;
	/**
	 * Rows of the current page only; refresh() rebuilds the gallery from this list without
	 * querying again.
	 */
	private List<ImageFileEntity> dbList = new ArrayList<ImageFileEntity>();

	/**
	 * Only FileSize changes the order; galleryLoading sorts by file name for every other value.
	 */
	private SortType sortType = SortType.FileName;

	/**
	 * Item-count threshold for the web viewer; a folder, archive or listing above it opens
	 * SlideDialog instead.
	 */
	private int limitFileNo = 300;

	@PostConstruct
	public void createComposite(Composite parent) {
		this.parent = parent;
		this.display = parent.getDisplay();
		parent.setLayout(new FillLayout());
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);
		//Gallery Viewer Switch
		SwitchButton viewerSwitchBtn = new SwitchButton(comp, SWT.NONE);
		viewerSwitchBtn.setTextForSelect("기본");
		viewerSwitchBtn.setTextForUnselect("갤러리");
		viewerSwitchBtn.setText("Viewer");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER).applyTo(viewerSwitchBtn);
		
		// A selected switch means Basic and an unselected one means Gallery; each toggle is
		// written to the config and saved at once.
		viewerSwitchBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if(viewerSwitchBtn.getSelection())
				{
					imageViewerType = ImageViewerType.Basic;
				}else
				{
					imageViewerType = ImageViewerType.Gallery;
				}
				ConfigManager.instance().imageConfig().imageViewerType = imageViewerType;
				ConfigManager.instance().saveBrametixConfig();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
			
		});
		// The switch is set from the saved viewer type so that its state and imageViewerType agree
		// when the part opens.
		imageViewerType = ConfigManager.instance().imageConfig().imageViewerType;
		if(imageViewerType == ImageViewerType.Gallery)
		{
			viewerSwitchBtn.setSelection(false);
		}else
		{
			viewerSwitchBtn.setSelection(true);
		}
		Label  lbl = new Label(comp,SWT.NONE);
		lbl.setText("갤러리 이미지 뷰어는 300건의 파일에 대해서만 지원합니다.\n300건이 넘어가는 경우, 자동으로 기본 뷰어가 구동됩니다.");
		lbl.setForeground(AMColor.getColor(55, 55, 100));
		GridData noticeLayoutData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		lbl.setLayoutData(noticeLayoutData);

		// #### Page 컴포넌트 구성
		Group pageGroup = new Group(comp, SWT.SMOOTH);
		pageGroup.setText("페이징");
		GridLayoutFactory.fillDefaults().margins(3, 3).numColumns(7).applyTo(pageGroup);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.END, SWT.CENTER).applyTo(pageGroup);
		lbl = new Label(pageGroup, SWT.NONE);
		lbl.setText("화면에 보여질  미디어 수");
		GridData pageSizeLabelData = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		lbl.setLayoutData(pageSizeLabelData);
		pageSizeTxt = new Text(pageGroup, SWT.BORDER | SWT.CENTER);
		pageSizeTxt.setTextDirection(SWT.RIGHT_TO_LEFT);
		GridData pageSizeTxtData = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		pageSizeTxtData.widthHint = 35;
		pageSizeTxt.setLayoutData(pageSizeTxtData);
		// Starts from the configured page size; an edited size is kept only in the field, because
		// pageSizeChange does not write it back.
		pageSize = ConfigManager.instance().imageConfig().pageSize;
		pageSizeTxt.setText(String.valueOf(pageSize));
		// Pressing Enter in the size field has the same effect as the apply button.
		pageSizeTxt.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					pageSizeChange();
				}
			}
		});

		Button applyBtn = new Button(pageGroup, SWT.PUSH);
		GridData applyBtnData=new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		applyBtn.setLayoutData(applyBtnData);
		applyBtn.setToolTipText("적용");
		applyBtn.setImage(AMImages.Browser_Go.getImage());
		applyBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				pageSizeChange();
			}

		});
		lbl = new Label(pageGroup, SWT.NONE);
		lbl.setText("  총 작품수:");
		GridData totalLabelData = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		lbl.setLayoutData(totalLabelData);
		lblTotalCnt = new Label(pageGroup, SWT.NONE);
		lblTotalCnt.setText("" + totalCnt);
		GridDataFactory.fillDefaults().hint(50, SWT.DEFAULT).grab(true, false).align(SWT.END, SWT.CENTER).applyTo(lblTotalCnt);
		lbl = new Label(pageGroup, SWT.NONE);
		lbl.setForeground(AMColor.getColor(0, 0, 255));
		lbl.setText("  현재 페이지");
		GridData currentPageLabelData = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		lbl.setLayoutData(currentPageLabelData);
		pageCmb = new TableCombo(pageGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(50, SWT.DEFAULT).grab(true, false).align(SWT.END, SWT.CENTER).applyTo(pageCmb);
		// Each row's data is its page number as set by pageCntComboRefresh; the current entity is
		// reloaded without a disk sync, and only when the chosen page differs.
		pageCmb.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int i = pageCmb.getTable().getSelectionIndex();
				Integer _pageNo = (Integer) pageCmb.getTable().getItem(i).getData();
				if (_pageNo != 0) {
					if (pageNo != _pageNo) {
						pageNo = _pageNo;
						entityLoading(amEntity, false);
					}
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		// #### Page 컴포넌트 구성 끝.

		gallery = new Gallery(comp, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().span(3, 1).grab(true, true).applyTo(gallery);
		DefaultGalleryGroupRenderer groupRenderer = new DefaultGalleryGroupRenderer();
		groupRenderer.setMinMargin(3);
		groupRenderer.setItemHeight(190);
		groupRenderer.setItemWidth(200);
		groupRenderer.setAutoMargin(true);
		groupRenderer.setAlwaysExpanded(true);
		groupRenderer.setMaxImageHeight(17);
		groupRenderer.setMaxImageWidth(17);
		gallery.setGroupRenderer(groupRenderer);
		gallery.setLowQualityOnUserAction(true);
		gallery.setHigherQualityDelay(500);
		DefaultGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();
		gallery.setItemRenderer(itemRenderer);
		if (ThemeUtil.isDarkTheme()) {
			gallery.setBackground(AMColor.getColor(0, 0, 0));
			gallery.setForeground(AMColor.getColor(255, 255, 255));
		}
		// Only the first selected item is opened, even when several are selected.
		gallery.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				GalleryItem[] selection = gallery.getSelection();
				if (selection.length < 1)
					return;
				GalleryItem item = selection[0];
				ImageFileEntity myFile = (ImageFileEntity) item.getData();
				// A folder with images opens a viewer, with the web viewer when imgCnt ≤ 300 and
				// the viewer is not Basic; a folder without images is entered instead, by loading
				// it as the new entity with a disk sync.
				if(myFile.isDirectory())
				{ //폴더이면
					if(myFile.isHasImage())//이미지가 있는 폴더이면 slide 를 수행하도록
					{
						//Dialog를 Open함.
						if(myFile.getImgCnt()<= limitFileNo && imageViewerType != ImageViewerType.Basic)
						{
							ImageViewWebDialog dlg = new ImageViewWebDialog();
							dlg.open();
							dlg.setFilePath(myFile.getFilePath());
						}else
						{
							SlideDialog dlg = new SlideDialog();
							dlg.open(myFile);
						}
					}else
					{
						MyFileFolder imageFolder = new MyFileFolder();
						imageFolder.setPath(myFile.getFilePath());
						imageFolder.setType(MediaType.Image.toString());
						entityLoading(imageFolder,true);
					}
				}else {
					// Every archive entry counts toward the limit, including entries that are not
					// images; for example, 250 entries in Gallery mode open the web viewer and 301
					// open SlideDialog. An unreadable archive only prints a stack trace.
					if(myFile.isCompressFile())
					{
						try 
						{
							try ( ZipFile  zipFile = new ZipFile(myFile.getFilePath())){
							int size = Collections.list(zipFile.getEntries()).size();
							if (size <= limitFileNo && imageViewerType != ImageViewerType.Basic) { //300개 이하인 경우 Long Viewer를 구동
								ImageViewWebDialog dlg = new ImageViewWebDialog();
								dlg.open();
								dlg.setFilePath(myFile.getFilePath());
							} else {
								SlideDialog dlg = new SlideDialog();
								dlg.open(myFile);
							}
						}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}else
					{
						// SlideDialog receives the parent directory with the clicked file as its
						// last view path; the web viewer receives the file path itself.
						ImageFileEntity dir = new ImageFileEntity();
						dir.setFilePath(myFile.getDirPath());
						dir.setLastViewPath(myFile.getFileFullName());
						//Dialog를 Open함.
						
						if(totalCnt<= limitFileNo && imageViewerType != ImageViewerType.Basic)
						{
							ImageViewWebDialog dlg = new ImageViewWebDialog();
							dlg.open();
							dlg.setFilePath(myFile.getFilePath());
						}else
						{
							SlideDialog dlg = new SlideDialog();
							dlg.open(dir);
						}
					}
				}
			}
			
			// The selection is cleared first, so a click on empty space leaves nothing published;
			// a single click shows the first selected entity's part.
			@Override
			public void mouseDown(MouseEvent e) {
				selectionService.setSelection(null);
				GalleryItem[] selection = gallery.getSelection();
				if ((selection == null) || (selection.length < 1)) {
					return;
				}
				selectionService.setSelection(selection);
				if (e.count == 1) {
					List<ImageFileEntity> list = getSelectedItem();
					showPart(list);
				}
			}

			@Override
			public void mouseUp(MouseEvent e) {
			}
			
		});
		gallery.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				if ((e.stateMask & SWT.CTRL) == SWT.CTRL) {
					if (e.keyCode == 100) {
					}
				}
			}

			// Enter does nothing here; Ctrl+A, Ctrl or Shift selection and arrow keys each
			// republish the selection on release.
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					List<ImageFileEntity> list = getSelectedItem();
					if (list.isEmpty()) {
					}
				}
				if ((e.stateMask & SWT.CTRL) == SWT.CTRL) {
					// Control + A (97)
					if (e.keyCode == 97) {
						// Ctrl+A selects only the items of the first group, so items in other
						// groups stay unselected.
						if(gallery.getItems().length> 0)
						{
							gallery.setSelection(gallery.getItem(0).getItems());
						}
					}
				}
				if ((e.stateMask & SWT.CTRL) == SWT.CTRL || (e.stateMask & SWT.SHIFT) == SWT.SHIFT) {
					selectionService.setSelection(gallery.getSelection());
					eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", getSelectedItem());
				}
				if(e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN || 
						e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT) {
					selectionService.setSelection(gallery.getSelection());
					List<ImageFileEntity> list = getSelectedItem();
					showPart(list);
				}
			}
		});
		// Dragging carries the selected entities through AMEntityTransfer as a copy or a move.
		int operations = DND.DROP_COPY | DND.DROP_MOVE;
		Transfer[] transfers = new Transfer[] { AMEntityTransfer.getInstance() };
		DragSource dragSource = new DragSource(gallery, operations);
		dragSource.setDragSourceEffect(new AMGalleryDragSourceEffect(gallery));
		dragSource.setTransfer(transfers);
		dragSource.addDragListener(new GalleryItemDragListener(gallery));

		menuService.registerContextMenu(gallery, "com.brametix.image.popupmenu.imagegallery");
	
		// A missing configured sort type falls back to FileName.
		sortType = ConfigManager.instance().imageConfig().mediaSortType;
		if(sortType == null)
			sortType = SortType.FileName;
	}

	/**
	 * The part shows only the first entity, while the event carries the whole list; an empty list
	 * does nothing.
	 */
	private void showPart(List<ImageFileEntity> list) {
		if (!list.isEmpty()) {
			amPartService.showPart(mPart, list.get(0));
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", list);
		}
	}

	/**
	 * A new page size always jumps back to page 1 and loads it again from the database, without a
	 * disk sync.
	 */
	private void pageSizeChange() {
		// Input that cannot be parsed as an integer restores the previous size in the field and
		// shows an error, leaving pageNo unchanged.
		String str = pageSizeTxt.getText();
		try {
			pageSize = Integer.parseInt(str.trim());
			pageNo = 1;
			entityLoading(amEntity, false);
		} catch (Exception ex) {
			pageSizeTxt.setText("" + pageSize);
			AMDialog.error("숫자만 입력하세요.");
		}
	}

	/**
	 * Rebuilds the combo with rows 1..pageCnt; for example, 250 rows at 100 per page give three
	 * rows with data 1, 2 and 3. The combo text is then set to pageNo.
	 */
	private void pageCntComboRefresh(int pageCnt) {
		lblTotalCnt.setText("" + totalCnt);
		Table table = pageCmb.getTable();
		table.removeAll();
		for (int i = 1; i <= pageCnt; i++) {
			TableItem ti = new TableItem(table, SWT.NONE);
			ti.setText("" + i);
			ti.setData(i);
		}
		pageCmb.setText("" + pageNo);
	}

	/**
	 * Single-image arrays are passed as bottom-right overlays on folder and archive items.
	 */
	Image[] FOLDER_IMG = new Image[] { AMImages.Folder32.getImage() };
	Image[] ZIP_IMG = new Image[] { AMImages.Zip32.getImage() };

	/**
	 * Clears the gallery before the null check, so a null list leaves it empty.
	 */
	private void galleryLoading(List<ImageFileEntity> imgList) {
		galleryClear();
		if(imgList== null)
			return;
		if(sortType == SortType.FileSize)
		{
			AMSortUtils.mediaFileSort(sortType, imgList);
		}else {
			AMSortUtils.mediaFileSort(SortType.FileName, imgList);
		}
		// Entities are bucketed by the display name of their media group; each bucket keeps the
		// sorted order, because entities are appended in list order.
		Hashtable<String, List<ImageFileEntity>> hash = new Hashtable<String, List<ImageFileEntity>>();
		for (int i = 0; i < imgList.size(); i++) {
			ImageFileEntity entity = imgList.get(i);
			String groupStr = entity.getMediaGroup();
			groupStr = ImageType.getDisplayName(groupStr);
			List<ImageFileEntity> mList = hash.get(groupStr);
			if (mList == null) {
				mList = new ArrayList<ImageFileEntity>();
				mList.add(entity);
				hash.put(groupStr, mList);
			} else {
				mList.add(entity);
			}
		}
		List<String> groupList = new ArrayList<String>(hash.keySet());
		// Groups appear in alphabetical order of their display names, whatever the item sort type.
		Collections.sort(groupList);
		for (String groupStr : groupList) {
			List<ImageFileEntity> mList = hash.get(groupStr);
			GalleryItem group = new GalleryItem(gallery, SWT.NONE);
			group.setBackground(AMColor.getColor(90, 90, 90));
			group.setForeground(AMColor.getColor(250, 250, 250));
			// Each group gets its own bold font, which is disposed together with the group.
			FontDescriptor boldDescriptor = FontDescriptor.createFrom(group.getFont()).setStyle(SWT.BOLD);
			Font boldFont = boldDescriptor.createFont(group.getDisplay());
			group.setFont(boldFont);
			group.setText(groupStr);
			GUIHelper.addDisposer(group, new Resource[] { boldFont });
			group.setImage(AMImages.Manga.getImage());
			group.setExpanded(true);
			for (ImageFileEntity myFile : mList) {
				// Subtitle files are not shown, though they remain in dbList and in totalCnt.
				if (FileUtil.isSubTitleFile(myFile.getFilePath())) {
					continue;
				}
				Image itemImage = myFile.getImage(display, isCoverView);
				if (itemImage == null) {
					// A folder without a thumbnail gets the shared folder icon and is marked as
					// having no image, which later sends its double-click into folder navigation.
					// A non-folder without a thumbnail gets an item with no image and no overlays.
					if(myFile.isDirectory())
					{
						itemImage = AMImages.Folder256.getImage();
						myFile.setHasImage(false);
					}
				}
				GalleryItem item = new GalleryItem(group, SWT.NONE);
				item.setData(myFile);
				if (itemImage != null) {
					try {
						item.setImage(itemImage);
						// The item's own image is disposed with the item; the shared folder icon is
						// left to the image registry.
						if (itemImage != AMImages.Folder256.getImage())
							GUIHelper.addDisposer(item, new Resource[]{itemImage});
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The rating overlay, type overlay and count overlay are set only on items
					// that have an image.
					item.setData("org.eclipse.nebula.widget.gallery.bottomLeftOverlay",
							AMImages.getNetStarImg(myFile.getMyRate()));
					
					if(myFile.isDirectory() && myFile.isHasImage())
					{
						item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", FOLDER_IMG);
					} else if (myFile.isCompressFile()) {
						item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", ZIP_IMG);
					}
					
					int imgCnt = myFile.getImgCnt();
					if (imgCnt > 0) {
						Image[] images = AMImages.getFileCntImg(imgCnt, true);
						item.setData("org.eclipse.nebula.widget.gallery.topRightOverlay", images);
					}


				}
				// Folders are labelled with the name taken from their path; files use their stored
				// file name.
				if(myFile.isDirectory())
				{
					item.setText(FileUtil.getFileName(myFile.getFilePath(),true));
				}else
				{
					item.setText(myFile.getFileName());
				}
			}
		}
		// The parent is laid out and redrawn so that the rebuilt groups and items appear at once.
		parent.redraw();
		parent.layout();
		parent.update();
		gallery.redraw();
	}

	/**
	 * Returns early for fixed parts and for media types other than Image and AdultImage. dbList
	 * and ParamContext are cleared before the media-type check, and entity types other than those
	 * handled below clear dbList without rebuilding the gallery.
	 */
	public void entityLoading(AMEntity entity, boolean fileSync) {
		if(PartsHelper.isFixedPart(mPart))
			return;
		dbList.clear();
		ParamContext.getInstance().clear();
		MediaType mediaType = ConfigManager.instance().getMediaType();
		if (mediaType != MediaType.Image && mediaType != MediaType.AdultImage)
			return;
		setMediaType(mediaType);
		if (entity instanceof MyFileFolder) {
			amEntity = entity;
			final MyFileFolder folder = (MyFileFolder) entity;
			mPart.setLabel(folder.getFolderName());
			// subOpen is captured before the flag is reset after scheduling, so including
			// subfolders applies only to this one load.
			final boolean subOpen = folder.isSubOpen();
			// The job runs off the UI thread, so widget work, totalCnt and dbList are handed back
			// through sync.asyncExec; a result for a folder that is no longer the part's entity
			// is dropped.
			Job job = Job.create("File data loading..", (IProgressMonitor monitor) -> {
				try {
					// The disk sync runs only when requested and the folder's drive is not
					// offline; the database query runs in either case.
					if (fileSync && folder.getDriveStatus() != DriveStatus.Offline)
						ImageFileLoadHelper.syncFolderData(monitor, folder, subOpen);
					PageInfo<ImageFileEntity> pageInfo = null;
					// With subOpen set, the like-query on the path also returns files from every
					// subfolder.
					if (subOpen) {//하위폴더 포함
						pageInfo = AMDB.getImageFileDB().getImageFileByDirPathLike(folder.getPath(), pageNo, pageSize);//그 하위 폴더 모두를 포함하여 검색하도록 한다.
					} else {
						pageInfo = AMDB.getImageFileDB().getImageFileByDirPath(folder.getPath(), pageNo, pageSize);
					}
					long total = pageInfo.getTotal();
					List<ImageFileEntity> list = pageInfo.getList();
					int pageCnt = pageInfo.getPages();
					// The field updates and widget work run on the UI thread, after the check that
					// the folder is still the current entity.
					sync.asyncExec(() -> {
						if (amEntity != folder)
							return;
						totalCnt = total;
						dbList = list;
						pageCntComboRefresh(pageCnt);
						galleryLoading(dbList);
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
			job.schedule();
			folder.setSubOpen(false);
		}else if(entity instanceof CategoryEntity  || entity instanceof StudioEntity )
		{
			//내부 Relation Entity 가 Category, Studio 인 경우 
			amEntity = entity;
			// Category and studio pages are queried on the calling UI thread, with no job and no
			// disk sync.
			PageInfo<ImageFileEntity> pageInfo = AMDB.getImageFileDB().getImageFileListByEntity(getMediaType(), entity, pageNo, pageSize);
			logger.debug(pageInfo.getTotal() + "," + pageInfo.getSize());
			totalCnt = pageInfo.getTotal();
			//Image File Entity 리스트 데이터 설정
			dbList = pageInfo.getList();
			pageCntComboRefresh(pageInfo.getPages());
			galleryLoading(dbList);
		}
	}

	/**
	 * Re-sorts and regroups the current page in memory; it neither queries nor changes paging.
	 */
	public void refresh() {
			galleryLoading(dbList);
	}
	@Inject
	@Optional
	public void refresh(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") String msg) {
		// A refresh event restarts at page 1 and reloads the current entity with a disk sync.
		totalCnt = 0;
		pageNo = 1;
		entityLoading(amEntity, true);
	}

	@Inject
	@Optional
	public void sortTypeChangeEvent(@UIEventTopic("TOPIC_BRAMETIX/SORT_TYPE_CHANGE") SortType _sortType) {
		// An unchanged sort type is ignored; otherwise the current page is re-sorted without a
		// query.
		if (sortType == _sortType)
			return;
		sortType = _sortType;
		refresh();
	}

	/**
	 * Only the first entity of the list is loaded, and it must be an AMEntity.
	 */
	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		totalCnt = 0;
		pageNo = 1;

		entityLoading((AMEntity)entityList.get(0), true);
	}
}
