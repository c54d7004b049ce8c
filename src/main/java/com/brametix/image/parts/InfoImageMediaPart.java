/*
 * Shows and edits the details of one or more selected image files in a scrollable panel of three
 * groups: basic info, title and description, and file info. A selection arrives through
 * receiveSelectedEntity or the refresh event topic, fills mFileList, and dataLoading copies the
 * first file's fields into the widgets and rebuilds the category chips. Widget listeners write
 * back to the database: media group and country go to every selected file, the star rating only to
 * the first. Clicking a maker, series or category chip opens another part through showPart. The
 * three create methods must run before any data is loaded, since dataLoading writes into the
 * widgets they build.
 */
package com.brametix.image.parts;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AMPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.SeriesEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.model.service.LangService;
import com.brametix.model.type.ImageType;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.NationType;
import com.brametix.nebula.NebulaHelper;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.resource.AMImages;
import com.brametix.resource.fonts.AMFonts;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.nebula.widgets.opal.starrating.StarRating;
import org.eclipse.nebula.widgets.pgroup.FormGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.TwisteToggleRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every field the panel displays comes from myFile, the first element of mFileList; the other
 * selected files only receive the bulk edits.
 */
public class InfoImageMediaPart extends AMPart<ImageFileEntity> {
	private static final Logger logger = LoggerFactory.getLogger(InfoImageMediaPart.class);

	@Inject
	private IAMPartService amPartService;
	@Inject
	private IEventBroker eventBroker;

	private Combo imageTypeCmb;
	private Text partNo_txt;
	private Chips makerChip;
	private Chips labelChip;
	private Text title_txt;
	private Text desc_txt;
	private Combo regionCmb;
	private Text releasedDate_txt;
	private Composite cateComp;

	private Text path_txt;
	private Text size_txt;
	private Text codec_txt;
	private Text fileNameTxt;
	private Text date_txt;
	private Text regDate_txt;
	private Button refUrl_btn;
	private Text refLink_txt;
	private Button folderBtn;

	/**
	 * Holds the current selection and is also passed back into dataLoading, so after
	 * receiveSelectedEntity or refreshItem the parameter and this field are the same list object.
	 */
	private List<ImageFileEntity> mFileList = new ArrayList<>();
	/**
	 * Set by dataLoading to mFileList.get(0) and left unchanged when an empty list arrives; the
	 * rating listeners save only this entity.
	 */
	private ImageFileEntity myFile;

	private Label maker_lbl;
	ScrolledComposite scrolledComposite;
	Composite comp;

	PGroup basicGroup;
	PGroup detailGroup;
	PGroup fileGroup;

	/**
	 * Maps each category chip's displayed text back to the stored category name, so a chip shown
	 * in Korean can still open the category under its stored name; it is cleared and refilled on
	 * every load.
	 */
	HashMap<String, String> cateKorEngHash = new HashMap<>();
	/**
	 * Rating from 0 to 10 stars, saved only to myFile.
	 */
	StarRating myRateStar;

	@Inject
	public InfoImageMediaPart() {
	}

	/**
	 * Builds the part once at creation: a vertically scrolling container whose inner composite
	 * wraps the three groups horizontally with a RowLayout, so narrow views stack them and wide
	 * views place them side by side.
	 */
	@PostConstruct
	public void postConstruct(Composite parent) {
		mPart.setLabel(MovieMessages.Media_info);
		setPartID("com.brametix.image.partdescriptor.InfoImageMediaPart");

		parent.setLayout(new FillLayout());

		// Only V_SCROLL is given, so content wider than the view is never scrolled horizontally;
		// the groups wrap instead.
		scrolledComposite = new ScrolledComposite( parent, SWT.V_SCROLL );
		scrolledComposite.setExpandHorizontal( true );
		scrolledComposite.setExpandVertical( true );

		final RowLayout scrollLayout = new RowLayout();
		scrollLayout.marginBottom = 0;
		scrollLayout.marginTop = 0;
		scrollLayout.marginHeight = 0;
		scrollLayout.wrap = true;
		scrollLayout.pack = true;
		scrollLayout.justify = false;
		scrollLayout.type = SWT.HORIZONTAL;
		scrolledComposite.setLayout(scrollLayout);

		comp = new Composite( scrolledComposite, SWT.NONE ) ;
		comp.setBackgroundMode( SWT.INHERIT_DEFAULT );
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginHeight = 0;
		rowLayout.wrap = true;
		rowLayout.pack = true;
		rowLayout.justify = false;
		rowLayout.type = SWT.HORIZONTAL;
		comp.setLayout(rowLayout);

		createSection_basic(comp);
		createSection_detail(comp);
		createFileInfoSection(comp);

		scrolledComposite.setContent( comp ) ;
		// Recomputes the scrollable height whenever the view is resized, because a wrapping
		// RowLayout gets taller as the available width shrinks.
		scrolledComposite.addControlListener(new ControlAdapter()
		{
			@Override
			public void controlResized(ControlEvent e)
			{
				Rectangle r = scrolledComposite.getClientArea();
				// Width is fixed to the client area and height left to SWT.DEFAULT, so the
				// composite reports the height it needs when wrapped at exactly that width;
				// refreshHeights does the same after new data is loaded.
				scrolledComposite.setMinSize(comp.computeSize(r.width, SWT.DEFAULT));
			}
		});
		// Lays out the content once, because no resize event may have fired yet when the part
		// first appears.
		scrolledComposite.layout(true);
	}

	/**
	 * Lays out the basic info group on a 4-column grid, so each row must add up to four cells: PNo
	 * label, PNo text, media group label and combo fill the first row, and the label and star
	 * rating (span 2) and Reset chip fill the second.
	 */
	protected final void createSection_basic(Composite comp) {
		//--------------------------------------------------------------------------------------
		// 기본 정보 그룹
		//--------------------------------------------------------------------------------------
		this.basicGroup = new PGroup(comp, SWT.SMOOTH);
		this.basicGroup.setFont(AMFonts.getSmallBoldFont());
		this.basicGroup.setText(MovieMessages.Basic_info);
		this.basicGroup.setImage(AMImages.Movie.getImage());
		this.basicGroup.setStrategy(new FormGroupStrategy(this.basicGroup));
		this.basicGroup.setToggleRenderer(new TwisteToggleRenderer());

		{// 기본 정보 Row
			GridLayout layout = new GridLayout();
			layout.numColumns = 4;
			layout.marginWidth = 2;
			layout.marginHeight = 2;
			layout.marginTop = 0;
			layout.marginBottom = 0;
			this.basicGroup.setLayout(layout);

			//----------------------------------------------------
			//
			// [ PNo | txt | 종류 | combox ]
			//----------------------------------------------------
			Label partNo_lbl = new Label(this.basicGroup, SWT.NONE);
			partNo_lbl.setText("PNo");
			GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(partNo_lbl);

			partNo_txt = new Text(this.basicGroup, SWT.READ_ONLY|SWT.BORDER);
			GridDataFactory.fillDefaults().hint(75, SWT.DEFAULT).grab(false, false).applyTo(partNo_txt);

			Label lbl = new Label(this.basicGroup, SWT.NONE);
			lbl.setText(MovieMessages.Media_group);
			GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

			// Each combo item's display name is also stored as a data key pointing to its
			// ImageType, so the selected text can be turned back into the enum without parsing.
			imageTypeCmb = new Combo(this.basicGroup, SWT.READ_ONLY);
			GridDataFactory.fillDefaults().hint(100, SWT.DEFAULT).grab(true, false).applyTo(imageTypeCmb);
			imageTypeCmb.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// With more than one file selected, the user must confirm that the new media
					// group applies to all of them; with a single file the change is saved at
					// once.
					if(mFileList.size() > 1 && !AMDialog.isConfirmed("선택된 모든 미디어에 대해서, 미디어 그룹을 일괄 적용하시겠습니까 ? ")) return;

					String mediaGroup = imageTypeCmb.getText();
					// Returns null when the text matches no key, such as the empty text shown for
					// a multi-file selection, and then nothing is saved.
					ImageType mgType = (ImageType) imageTypeCmb.getData(mediaGroup);
					if(mgType != null) {
						for(ImageFileEntity m : mFileList) {
							// Each file is read again from the database by path before only the
							// media group is changed. Other fields come from the stored copy, not
							// from the in-memory entity, which takes the new group too so that its
							// later saves (rating, country) keep it.
							ImageFileEntity entity = AMDB.getImageFileDB().getImageFile(m.getFilePath());
							m.setMediaGroup(mgType.name());
							try {
								entity.setMediaGroup(mgType.name());
								AMDB.getImageFileDB().updateImageFile(entity);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			});
			// Items are added after the listener is attached; adding items does not fire a
			// selection event, so no save happens here.
			for(ImageType imgType : ImageType.values()) {
				imageTypeCmb.add(imgType.getDisplayName());
				imageTypeCmb.setData(imgType.getDisplayName(), imgType);
			}
		}
		{	// Row 2
			Label rateLbl = new Label(this.basicGroup, SWT.NONE);
			rateLbl.setText(MovieMessages.My_rate);
			rateLbl.setForeground(AMColor.COLOR_DARK_MAGENTA);
			GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(rateLbl);

			myRateStar = new StarRating(this.basicGroup, SWT.NONE);
			myRateStar.setSizeOfStars(StarRating.SIZE.SMALL);
			// Ten stars give the rating range 0 to 10 that setMyRate stores.
			myRateStar.setMaxNumberOfStars(10);
			GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(myRateStar);
			myRateStar.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The rating is saved only to myFile, even when several files are selected,
					// unlike the media group and country edits.
					int myRate = myRateStar.getCurrentNumberOfStars();
					if(myFile != null) {
						myFile.setMyRate(myRate);
						try {
							AMDB.getImageFileDB().updateImageFile(myFile);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {}
			});

			//// Custom Button
			Chips resetBtn = new Chips(this.basicGroup, SWT.PUSH);
			// Reset sets the rating to 0 and saves it, but does nothing when the rating is already
			// 0, which avoids a needless database write.
			resetBtn.setChipsBackground(AMColor.getColor(120, 97, 73));
			resetBtn.setPushedStateBackground(AMColor.getColor(120, 97, 73));
			resetBtn.setForeground(AMColor.getColor(220, 220, 220));
			GridDataFactory.fillDefaults().hint(30, SWT.DEFAULT).grab(false, false).align(SWT.LEFT, SWT.CENTER).applyTo(resetBtn);
			resetBtn.setText("Reset");
			resetBtn.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int myRate = myRateStar.getCurrentNumberOfStars();
					if(myRate > 0) {
						myRateStar.setCurrentNumberOfStars(0);
						myRateStar.redraw();
						if(myFile != null) {
							myFile.setMyRate(0);
							try {
								AMDB.getImageFileDB().updateImageFile(myFile);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {}
			});
		}
		{	// Row 3
			Label regionlbl = new Label(this.basicGroup, SWT.NONE);
			regionlbl.setText(MovieMessages.Country);
			GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(regionlbl);

			// Country row of two cells; the release date label and text that follow complete the
			// same four-column row.
			regionCmb = new Combo(this.basicGroup, SWT.READ_ONLY);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(regionCmb);
			for(NationType nation : NationType.majorCountryList()) {
				regionCmb.add(nation.toString());
			}
			// The chosen country name is written to every selected file, each saved one by one; a
			// failed update is printed and the loop goes on with the next file.
			regionCmb.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Same rule as the media group: several files need a confirmation, one file
					// does not.
					if(mFileList.size() > 1 && !AMDialog.isConfirmed("선택된 모든 영상에 대해서, 국가명을 일괄 적용하시겠습니까 ? ")) return;

					String region = regionCmb.getText();
					for(ImageFileEntity m : mFileList) {
						m.setRegion(region);
						try {
							AMDB.getImageFileDB().updateImageFile(m);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			});
		}

		{//=============================================
			// [ 제작년도 | Text ] 2열
			//----------------------------------------------
			Label releasedDate_lbl = new Label(this.basicGroup, SWT.NONE);
			releasedDate_lbl.setText(MovieMessages.Released_date);
			GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(releasedDate_lbl);

			releasedDate_txt = new Text(this.basicGroup, SWT.READ_ONLY|SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(releasedDate_txt);

			// The maker and series chips each span three columns after their label, so each takes
			// a full four-cell row.
			maker_lbl = new Label(this.basicGroup, SWT.RIGHT);
			maker_lbl.setText("작   가");
			GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(maker_lbl);
			makerChip = NebulaHelper.createGeneralBtnChips(this.basicGroup, "", null, AMColor.getColor(125, 113, 163));
			makerChip.setLayoutData( GridDataFactory.swtDefaults().span(3, 1).grab(false, false).create() );
			makerChip.setData("Maker");
			// Opens the maker's part as an image studio; an empty chip text, which dataLoading
			// sets when the file has no maker, opens nothing.
			makerChip.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Chips chips = (Chips) e.widget;
					if(!Utils.isEmpty(chips.getText())) {
						StudioEntity maker = new StudioEntity(chips.getText());
						maker.setMediaType( MediaType.Image.name() );
						showPart(maker);
					}
				}
			});

			mediaType = ConfigManager.instance().getMediaType();
			Label label_lbl = new Label(this.basicGroup, SWT.NONE);
			label_lbl.setText("시리즈");
			GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(label_lbl);
			labelChip = NebulaHelper.createGeneralBtnChips(this.basicGroup, "", null, AMColor.getColor(193, 87, 0));
			labelChip.setLayoutData( GridDataFactory.swtDefaults().span(3, 1).grab(false, false).create() );
			labelChip.setData("Label");
			// Same as the maker chip, but opens a series entity built from the chip text.
			labelChip.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Chips chips = (Chips) e.widget;
					if(!Utils.isEmpty(chips.getText())) {
						SeriesEntity entity = new SeriesEntity(chips.getText());
						entity.setMediaType( MediaType.Image.name() );
						showPart(entity);
					}
				}
			});
		}

		{//=============================================
			// [ 카테고리 ] 4열 (하나의 줄에 중복됨)
			//----------------------------------------------
			Label cate_lbl = new Label(this.basicGroup, SWT.NONE);
			cate_lbl.setText( MovieMessages.Category );
			GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(cate_lbl);

			// Holds one chip per category; dataLoading disposes its children and rebuilds them for
			// each file, and the RowLayout wraps them inside the 200-pixel width hint across three
			// columns.
			cateComp = new Composite(this.basicGroup, SWT.NONE);
			RowLayout cateLayout = new RowLayout();
			cateLayout.wrap = true;
			cateLayout.center = true;
			cateLayout.spacing = 2;
			cateLayout.pack = true;
			cateComp.setLayout(cateLayout);
			cateComp.setLayoutData( GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).grab(true, false).span(3, 1).create() );
		}
	}

	/**
	 * Title and description group on a 2-column grid: the title and description texts each span
	 * both columns, and the link button and URL text share the last row.
	 */
	protected final void createSection_detail(Composite comp) {
		//--------------------------------------------------------------------------------------
		// 설명 그룹
		//--------------------------------------------------------------------------------------
		this.detailGroup = new PGroup(comp, SWT.SMOOTH) ;
		this.detailGroup.setFont(AMFonts.getSmallBoldFont());
		this.detailGroup.setText(MovieMessages.Title_desc);
		this.detailGroup.setImage( AMImages.Movie.getImage() );
		this.detailGroup.setStrategy( new FormGroupStrategy(this.detailGroup) );
		this.detailGroup.setToggleRenderer( new TwisteToggleRenderer() );

		{	/*제목 그룹의 Row*/
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.marginTop = 0;
			layout.marginBottom = 0;
			this.detailGroup.setLayout(layout);

			// Gives the group a fixed width of 350 pixels inside the wrapping RowLayout of the
			// parent composite, where the basic group has no such width and keeps its packed size.
			RowData rowData = new RowData();
			rowData.width = 350;
			this.detailGroup.setLayoutData(rowData);
			{//=============================================
				// [ 제목 | Text ]
				//----------------------------------------------
				title_txt = new Text(this.detailGroup, SWT.MULTI|SWT.WRAP|SWT.READ_ONLY|SWT.V_SCROLL|SWT.BORDER);
				GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 45).span(2, 1).applyTo(title_txt);

			}

			{//=============================================
				// [ 설명 | Text ] 전체 너비
				//----------------------------------------------
				desc_txt = new Text(this.detailGroup, SWT.MULTI|SWT.WRAP|SWT.READ_ONLY|SWT.V_SCROLL|SWT.BORDER);
				GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 75).span(2, 1).applyTo(desc_txt);

			}

			{//=============================================
				// [ 레퍼런스 URL | Text ]
				//----------------------------------------------
				refUrl_btn = new Button(this.detailGroup, SWT.NONE);
				refUrl_btn.setText( MovieMessages.Link );
				refUrl_btn.setForeground(AMColor.COLOR_BLUE);
				GridDataFactory.fillDefaults().grab(false, false).applyTo(refUrl_btn);
				// Opens the URL with the program the operating system associates with it; the
				// button stays disabled until dataLoading finds a non-empty URL.
				refUrl_btn.addSelectionListener(SelectionListener.widgetSelectedAdapter( e -> {
					String url = refLink_txt.getText();
					if(!Utils.isEmpty(url)) {
						Program.launch(url);
					}
				}));
				refUrl_btn.setEnabled(false);

				refLink_txt = new Text(this.detailGroup, SWT.READ_ONLY|SWT.BORDER);
				GridDataFactory.fillDefaults().grab(true, false).applyTo(refLink_txt);

			}
		}

	}

	/**
	 * File info group on a 4-column grid: file name spans all four, folder button plus path (span
	 * 3), codec label plus text (span 3), size and date pairs share one row, and registration date
	 * label plus text (span 3).
	 */
	protected final void createFileInfoSection(Composite comp) {
		//--------------------------------------------------------------------------------------
		// 파일 정보 그룹
		//--------------------------------------------------------------------------------------
		this.fileGroup = new PGroup(comp, SWT.SMOOTH) ;
		this.fileGroup.setFont(AMFonts.getSmallBoldFont());
		this.fileGroup.setText(MovieMessages.File_info);
		this.fileGroup.setStrategy( new FormGroupStrategy(this.fileGroup) );
		this.fileGroup.setToggleRenderer( new TwisteToggleRenderer() );
		{
			GridLayout layout = new GridLayout();
			layout.numColumns = 4;
			layout.marginWidth = 2;
			layout.marginHeight = 2;
			layout.marginTop = 0;
			layout.marginBottom = 0;
			this.fileGroup.setLayout(layout);

			RowData rowData = new RowData();
			rowData.width = 350;
			this.fileGroup.setLayoutData(rowData);

			{//=============================================
				// [ 파일명 | Text ] (Text/Label)
				//----------------------------------------------
				fileNameTxt = new Text(this.fileGroup, SWT.MULTI|SWT.WRAP|SWT.READ_ONLY|SWT.V_SCROLL|SWT.BORDER);
				GridDataFactory.fillDefaults().grab(true, false).span(4, 1).hint(SWT.DEFAULT, 45).applyTo(fileNameTxt);
			}

			{//=============================================
				// [ 경로 | Text ]
				//----------------------------------------------
				folderBtn = new Button(this.fileGroup, SWT.NONE);
				folderBtn.setImage( AMImages.Folder_Open.getImage() );
				GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(folderBtn);
				// The directory path is stored on the button as its data by dataLoading; launching
				// it hands the folder to the operating system, and nothing happens before any file
				// is loaded.
				folderBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter( e -> {
					String filePath = (String) folderBtn.getData();
					if(!Utils.isEmpty(filePath))
						Program.launch(filePath);
				}));

				// Multi-line and wrapping so a long directory path stays readable inside the
				// 350-pixel group width.
				path_txt = new Text(this.fileGroup, SWT.MULTI|SWT.WRAP|SWT.READ_ONLY|SWT.V_SCROLL|SWT.BORDER);
				GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(path_txt);
			}

			{//=============================================
				// [ 코덱 | Text ] 2열 (하나의 줄로 중복됨)
				//----------------------------------------------
				Label codec_lbl = new Label(this.fileGroup, SWT.NONE);
				codec_lbl.setText(MovieMessages.Codec);
				GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(codec_lbl);

				codec_txt = new Text(this.fileGroup, SWT.READ_ONLY|SWT.BORDER);
				GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(codec_txt);
			}

			{//=============================================
				// [ 크기 | Text ]
				//---------------------------------------------
				Label size_lbl = new Label(this.fileGroup, SWT.NONE);
				size_lbl.setText(MovieMessages.Size);
				GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(size_lbl);

				size_txt = new Text(this.fileGroup, SWT.READ_ONLY|SWT.BORDER);
				GridDataFactory.fillDefaults().grab(true, false).applyTo(size_txt);
			}

			{//=============================================
				// [ 수정일 | Text ]
				//---------------------------------------------
				Label lbl = new Label(this.fileGroup, SWT.NONE);
				lbl.setText("Date");
				GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

				date_txt = new Text(this.fileGroup, SWT.READ_ONLY|SWT.BORDER);
				GridDataFactory.fillDefaults().grab(true, false).applyTo(date_txt);
			}

			{//=============================================
				// [ 등록일 | Text ]
				//---------------------------------------------
				Label lbl = new Label(this.fileGroup, SWT.NONE);
				lbl.setText("등록일");
				GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

				regDate_txt = new Text(this.fileGroup, SWT.READ_ONLY|SWT.BORDER);
				GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(regDate_txt);
			}

		}
	}

	/**
	 * Returns the icon for the file's extension, falling back to the folder icon when the entity
	 * is null or the extension has no icon.
	 */
	private Image getFileIconImage(ImageFileEntity entity) {
		if(entity == null) return AMImages.Folder.getImage();

		Image iconImg = AMImages.getFileExtIcon( entity.getFileExt() );
		if(iconImg == null) iconImg = AMImages.Folder.getImage();
		return iconImg;
	}

	/**
	 *  입력된 List<ImageFileEntity>에 대해서,
	 *  화면에 데이터를 렌더링한다.  (mFileList는 1개이상)
	 * @param fileList
	 */
	private void dataLoading(List<ImageFileEntity> fileList) {
		// Keeps a reference to the given list rather than a copy, then returns early for an empty
		// list, leaving the previous file's data on screen.
		this.mFileList = fileList;
		if(mFileList.isEmpty() ) return;

		this.myFile = mFileList.get(0);
		//--
		cateKorEngHash.clear();

		// The file group's header icon follows the first file's extension, for example a known
		// image extension's icon or the folder icon otherwise.
		Image fileIconImg = getFileIconImage(this.myFile);
		fileGroup.setImage(fileIconImg);
		fileGroup.redraw();
		//--

		try {
			if(myFile != null) {
				// All widgets show the first file only; with several files selected, the media
				// group combo is blanked and the country combo is left without a chosen text.
				partNo_txt.setText( myFile.getPartNo() );

				// An empty maker hides the chip and clears its text, which also makes its click
				// listener ignore it; pack resizes the chip to its new text.
				if(Utils.isNotEmpty(myFile.getMaker())) {
					makerChip.setVisible(true);
					makerChip.setText(myFile.getMaker());
				}else {
					makerChip.setText("");
					makerChip.setVisible(false);
				}
				makerChip.redraw();
				makerChip.pack();

				String label = myFile.getLabel();
				if(Utils.isNotEmpty(label)) {
					labelChip.setVisible(true);
					labelChip.setText(myFile.getLabel());
				}else {
					labelChip.setText("");
					labelChip.setVisible(false);
				}
				labelChip.redraw();
				labelChip.pack();

				//--
				title_txt.setText( myFile.getTitle() );
				desc_txt.setText( myFile.getDesc() );
				//--

				if(this.mFileList.size() == 1)
					imageTypeCmb.setText(ImageType.getDisplayName(myFile.getMediaGroup()));
				else
					imageTypeCmb.setText("");

				// The stored rating is shown as is, so a value outside 0 to 10 depends on how
				// StarRating handles it.
				myRateStar.setCurrentNumberOfStars(myFile.getMyRate());
				myRateStar.redraw();

				// 국가명
				regionCmb.removeAll();
				// The list is rebuilt on each load because an earlier file may have added a
				// country outside the major list.
				for(NationType nation : NationType.majorCountryList()) {
					regionCmb.add(nation.toString());
				}
				// A read-only Combo in SWT only shows text that matches one of its items, so a
				// country missing from the major list is added as an extra item first.
				NationType country = NationType.toEnumByKorName(myFile.getRegion());
				if(country == null) {	// 목록에 없는 국가인 경우
					regionCmb.add(myFile.getRegion());
				}

				// For a single file the stored country is selected; for several, no country is
				// chosen, so an edit reads as a bulk change.
				if(this.mFileList.size() == 1) regionCmb.setText(myFile.getRegion());

				releasedDate_txt.setText( myFile.getReleasedDate() );

				// Old category chips are disposed before new ones are made, so chips do not pile
				// up across loads.
				for(Control control : this.cateComp.getChildren()) {
					control.dispose();
				}
				// Read once per load and captured by the listener below, so a later language
				// change applies only after the next load.
				LanguageType categoryLang = ConfigManager.instance().imageConfig().categoryLang;
				List<String> cateList = myFile.getCategoryList();
				if(!cateList.isEmpty()) {
					// One listener is shared by all chips; for Korean display it maps the chip
					// text back through cateKorEngHash, and a missing mapping gives an empty value
					// that opens nothing.
					SelectionAdapter cateSelectionAdapter = new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							Chips cateChip = (Chips) e.widget;
							String langCate = cateChip.getText();
							if(LanguageType.Korean == categoryLang) {
								langCate = cateKorEngHash.get(langCate);
							}
							if(Utils.isNotEmpty(langCate)) {
								CategoryEntity cateEntity = new CategoryEntity(langCate);
								cateEntity.setCategoryType( MediaType.Image.name() );
								showPart(cateEntity);
							}
						}
					};

					String langCate = "";
					// Each category is shown either as stored or under its Korean name; if two
					// categories share one Korean name, the later one overwrites the earlier entry
					// in cateKorEngHash.
					for(String category : cateList) {
						langCate = category;
						if(LanguageType.Korean == categoryLang) {
							langCate = LangService.getInstance().getCategoryKorName(category);
						}
						cateKorEngHash.put(langCate, category);
						Chips cateChip = NebulaHelper.createGeneralBtnChips(this.cateComp, langCate, null, AMColor.getColor(3, 120, 213));
						cateChip.addSelectionListener(cateSelectionAdapter);
					}
				}

				// 파일 정보 그룹
				folderBtn.setData( myFile.getDirPath() );
				// File group fields are copied straight from the entity; the size passes through
				// FileUtil.getHumanSize to turn a byte count into readable text.
				date_txt.setText(myFile.getFileDate());
				path_txt.setText(myFile.getDirPath());
				regDate_txt.setText(myFile.getRegDate());

				long imgSize = myFile.getFileSize();
				String sizeStr = FileUtil.getHumanSize(imgSize);
				size_txt.setText(sizeStr);
				codec_txt.setText( myFile.getCodec() );
				fileNameTxt.setText( myFile.getFileFullName() );

				// A null URL is treated as empty, so the link button is disabled and the text
				// cleared.
				String url = myFile.getRefUrl() == null ? "" : myFile.getRefUrl();
				if(Utils.isNotEmpty(url)) {
					refUrl_btn.setEnabled(true);
					refLink_txt.setText(url);
				}else {
					refUrl_btn.setEnabled(false);
					refLink_txt.setText("");
				}

				// Chips were added and removed, so the category area is laid out again, the
				// content packed, and the scroll minimum size recalculated to fit the new height.
				cateComp.layout(true, true);
				comp.pack();
				refreshHeights();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the scroll minimum size to the content height at the current client width, the same
	 * computation as the resize listener, so new content can be scrolled without resizing the
	 * view.
	 */
	private void refreshHeights() {
		Rectangle r = scrolledComposite.getClientArea();
		scrolledComposite.setMinSize(comp.computeSize(r.width, SWT.DEFAULT));
	}

	/**
	 * 갱신된 파일 정보를 다시 로딩한다.
	 * @param file
	 */
	@Inject @Optional
	public void refreshItem(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") ImageFileEntity file) {
		// Runs on the UI thread for events posted to the refresh topic; a non-null file replaces
		// the whole selection with that single file and redraws the panel.
		if(file != null) {
			mFileList.clear();
			this.mFileList.add(file);
			this.dataLoading(this.mFileList);
		}
	}

	public ImageFileEntity getImageFile() {
		return this.myFile;
	}

	@Override
	public void refresh() {}

	/**
	 * Called with the new selection; an empty list leaves the current display untouched.
	 */
	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		if(entityList.isEmpty()) return;
		mFileList.clear();

		// Only the first element's type decides whether the list is loaded; every element is then
		// cast to ImageFileEntity and added in order.
		Object inputEntity = entityList.get(0);
		if(inputEntity instanceof ImageFileEntity) {
			this.fileGroup.setVisible(true);
			entityList.stream().forEach( m -> mFileList.add((ImageFileEntity)m));
			dataLoading(this.mFileList);
		}

	}

	@PreDestroy
	public void infoMediaPart_PreDestroy() { }

	/**
	 * Opens the part for the given entity through the part service, then posts it on the selection
	 * topic so other parts listening there can follow.
	 */
	private void showPart(AMEntity entity) {
		amPartService.showPart(mPart, entity, true);
		eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", entity);
	}

}
