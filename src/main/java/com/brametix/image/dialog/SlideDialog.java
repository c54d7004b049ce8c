/*
 * Shows the images of one folder or zip archive in a full-screen window, one page at a time, and
 * remembers the last page viewed. open builds the window, fills objList in sorted name order,
 * restores the saved page and shows it. Every later page change, whether from the slider, the
 * mouse wheel or the slide-show timer, goes through loadingImage, which moves currentImageIndex,
 * the slider and both labels together. For archives the ZipFile stays open so entries can be read
 * on demand. close saves the current page's path to the database, stops the timer and closes the
 * archive before disposing the window.
 */
package com.brametix.image.dialog;

import com.brametix.dbs.AMDB;
import com.brametix.entity.ImageFileEntity;
import com.brametix.model.sort.FileNameSorter;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.widgets.SWTImageCanvas;
import com.brametix.util.PatternUtil;
import com.brametix.util.file.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

public class SlideDialog {
    private Shell shell;
    SWTImageCanvas canvas;
    Slider slider;

    ImageFileEntity myFile;
    /**
     * True while the canvas shows the image at original size rather than fitted; loadingImage
     * reapplies this mode to every new page.
     */
    boolean isOriginal = false;
    Text text;

    /**
     * Holds canonical file paths in the folder case or ZipArchiveEntry objects in the archive
     * case, since extractImage fills it from one branch; loadingImage and close tell them apart
     * with instanceof.
     */
    List<Object> objList = new ArrayList<Object>();

    /**
     * Index into objList of the page on screen, shared by the slider, wheel, timer and close.
     * extractImage sets it from the saved path, and after that only loadingImage changes it, once
     * its bounds check passes.
     */
    int currentImageIndex = 0;
    /**
     * Slide-show interval in milliseconds, set each time the show starts.
     */
    int time;
    boolean isSlideShow = false;
    Runnable timer;
    Display display;
    /**
     * Left open after extractImage so loadingImage can stream entries lazily; close releases it.
     */
    ZipFile zipFile = null;

    Label pageLbl;
    Label fileNameLbl;
    /**
     * Page path saved by an earlier session: an entry name for archives, a file name or canonical
     * path for folders.
     */
    String lastViewPath="";

    public void open(ImageFileEntity myFile) {
        this.display = Display.getCurrent();
        this.myFile = myFile;
        this.lastViewPath=myFile.getLastViewPath();
        shell = createShell();
        shell.open();

        // Runs after createShell and before the slider is sized, because the slider's range comes
        // from the size of objList.
        extractImage();
        slider.setMaximum(objList.size());
        // Selection 0, minimum 0, maximum size, thumb 1, increments 1, so with 10 images the
        // selection runs from 0 to 9.
        slider.setValues(0, 0, objList.size(), 1, 1, 1);
        slider.redraw();

        // Each run shows the next page and schedules itself again after time ms. Past the last
        // page, loadingImage ignores the index, so runs keep firing without changing anything
        // until the show is stopped.
        timer = new Runnable() {

            public void run() {
                loadingImage(currentImageIndex + 1);
                display.timerExec(time, this);
            }

        };

        // Shows the page restored by extractImage, or page 0 when no saved path matched.
        loadingImage(currentImageIndex);

        //이미지로딩이 제대로 했더라도 로딩 속도가 늦을경우 fit이 동작하지 않으므로 약간 sleep를 줌.
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        canvas.fitCanvas();
    }

    /**
     * Called from the Close button. Saves the current page as an entry name or canonical path,
     * matching what extractImage compares against on the next open. With an empty list nothing is
     * saved, since index 0 is not below size 0.
     */
    public void close() {

        // 마지막으로 본 페이지 기억
        if(currentImageIndex<objList.size()){
            Object obj = objList.get(currentImageIndex);
            String lastViewPath = "";
            if (obj instanceof String) {
                lastViewPath = (String) obj;
            } else {
                lastViewPath = ((ZipArchiveEntry) obj).getName();
            }
            myFile.setLastViewPath(lastViewPath);

            AMDB.getImageFileDB().updateImageFile(
                    myFile);
        }


        // A negative delay cancels any pending run of timer, so no page load fires after disposal.
        display.timerExec(-1, timer);
        if (zipFile != null)
            try {
                zipFile.close();
            } catch (Exception e) {
            }
        // The slide show's timer is cancelled and the archive closed first, then the shell is
        // closed and disposed. Disposing the shell also disposes the canvas and its image.
        shell.close();
        shell.dispose();
    }

    /**
     * Collects the pages to show. Errors are only printed, so objList keeps whatever was added
     * before a failure, possibly nothing.
     */
    private void extractImage() {
        try {
            if (myFile.isCompressFile()) {
                File file = new File(myFile.getFilePath());
                // Entry names are decoded as EUC-KR, so saved entry names are compared in that
                // decoding.
                zipFile = new ZipFile(file, "EUC-KR");
                int i=0;
                List<ZipArchiveEntry> tempList=new ArrayList<ZipArchiveEntry>();
                Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
                while (entries.hasMoreElements()) {
                    ZipArchiveEntry entry = entries.nextElement();
                    tempList.add(entry);
                }
                // Sorting happens before filtering, so the pages keep name order.
                ZipArchiveEntry[] sortedEntries = tempList.toArray(new ZipArchiveEntry[0]);
                FileNameSorter.sort(sortedEntries);
                for(ZipArchiveEntry entry:sortedEntries){

                    // i counts only kept images, so it equals the entry's index in objList. For
                    // example, with a directory entry first, the first image still gets index 0.
                    // The match is exact and case-sensitive; if several names match, the last one
                    // wins.
                    if( !entry.isDirectory() && FileUtil.isImageFile(entry.getName())){
                        objList.add(entry);
                        if(lastViewPath.equals(entry.getName()))
                            currentImageIndex=i;
                        i++;
                    }

                }
            } else if (myFile.isDirectory()) {
                File dir = new File(myFile.getFilePath());
                int i=0;
                File[] filesList = dir.listFiles();
                // Directory pages are matched ignoring case, against either the bare name or the
                // canonical path, which is the form close saves.
                FileNameSorter.sort(filesList);
                for (File sub : filesList) {
                    if (FileUtil.isImageFile(sub.getName())){
                        objList.add(sub.getCanonicalPath());
                        if(lastViewPath.equalsIgnoreCase(sub.getName())
                                || lastViewPath.equalsIgnoreCase(sub.getCanonicalPath()))
                            currentImageIndex=i;
                        i++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Central page switch used by open, the timer, the slider and the wheel. It decodes the page
     * into a native Image, hands its data to the canvas and updates the slider and labels. Errors
     * are printed and leave the previous page showing.
     */
    public void loadingImage(int i) {
        try {
            // Out-of-range requests are ignored. For example, scrolling up on the first page asks
            // for -1 and nothing happens.
            if (i < objList.size() && i >= 0) {
                //로드된 파일순서
                slider.setValues(i, 0, objList.size(), 1, 1, 1);
                // Shows the zero-based index over the last index, so the third of 10 pages reads
                // 2/9.
                pageLbl.setText(i + "/" + (objList.size() - 1));
                this.currentImageIndex = i;
                //로딩하고자 하는 파일순서
                Object obj = objList.get(i);
                Image image = null;
                String fileName = "";
                if (obj instanceof String) {   //폴더 , 압축제외 case
                    String path = (String) obj;
                    fileNameLbl.setText("FileName: "+FileUtil.getFileName(path));
                    image = new Image(Display.getDefault(), path);
                    fileName= FileUtil.getFileName(path);
                } else {		//압축파일 case
                    try {
                        ZipArchiveEntry entry = (ZipArchiveEntry) obj;
                        // try-with-resources closes the entry stream once the Image has decoded
                        // it; the ZipFile itself stays open for later pages.
                        try (InputStream is = zipFile.getInputStream(entry)) {
                            image = new Image(Display.getDefault(), is);
                        }
                        fileName = entry.getName();
                        fileNameLbl.setText(fileName);
                    } catch (Exception e) {
                        System.err.println("Error SlideDialog.loadingImage : " + fileName);
                        e.printStackTrace();
                    }
                }
                canvas.setImageData(image.getImageData());    //image객체는 handle close처리때문에 별도 종료처리가 필요할듯.

                // The canvas keeps its own copy of the data, so the page's native image is
                // released at once.
                image.dispose();
                // Keeps the display mode chosen with fitBtn when turning pages.
                if (isOriginal)
                    canvas.showOriginal();
                else
                    canvas.fitCanvas();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a borderless tool window with a one-column layout: a toolbar row of 15 columns on top
     * and the image canvas filling the rest. The widgets it creates are stored in fields that open
     * and loadingImage use.
     */
    private Shell createShell() {
        Shell shell = new Shell(SWT.NO_TRIM | SWT.TOOL);

        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(shell);

        Composite comp = new Composite(shell, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(15).applyTo(comp);
        GridData gData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Fixes the toolbar height at 23 px, and it does not grab vertical space, so the canvas
        // gets the rest.
        gData.heightHint = 23;
        comp.setLayoutData(gData);

        /***** Slider  ****/
        slider = new Slider(comp, SWT.HORIZONTAL | SWT.BORDER);
        slider.setMinimum(0);
        slider.setIncrement(1);
        // The slider spans 7 of the toolbar's 15 columns and takes up the spare width.
        GridDataFactory.fillDefaults().span(7, 1).grab(true, true).applyTo(slider);

        slider.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                int selectedIndex = slider.getSelection();
                // Only these three details load a page. Arrow steps and SWT.DRAG move the thumb
                // without loading, so the image follows the slider when a drag ends or on page
                // clicks.
                switch (event.detail) {
                    case SWT.NONE:
                        loadingImage(selectedIndex);
                        break;
                    case SWT.PAGE_UP:
                        loadingImage(selectedIndex);
                        break;
                    case SWT.PAGE_DOWN:
                        loadingImage(selectedIndex);
                        break;

                }

            }

        });
        /************************/

        this.pageLbl = new Label(comp, SWT.CENTER);
        GridDataFactory.fillDefaults().hint(50, 0).grab(false, true).applyTo(pageLbl);

        fileNameLbl = new Label(comp, SWT.CENTER);
        GridDataFactory.fillDefaults().hint(180, 0).grab(false, true).applyTo(fileNameLbl);

        // 슬라이드 interval 설정
        final Text slideTimeTxt = new Text(comp, SWT.CENTER);
        slideTimeTxt.setText("5");
        GridDataFactory.fillDefaults().hint(60, 0).grab(false, true).applyTo(slideTimeTxt);
        // Checked on key-up, when the text holds the typed character.
        slideTimeTxt.addListener(SWT.KeyUp, new Listener() {
            public void handleEvent(Event e) {

                String txt = slideTimeTxt.getText();
                // A rejected entry is cleared, which leaves the field empty until a new value is
                // typed.
                if (!PatternUtil.isNum(txt)) {
                    MessageDialog.openWarning(shell, "입력 오류", "숫자만 입력 하세요.");
                    slideTimeTxt.setText("");
                }

            }

        });

        /***** 버튼 영역  ****/

        final Button slideShowBtn = new Button(comp, SWT.PUSH);
        slideShowBtn.setText("슬라이드 쇼 시작");
        GridDataFactory.fillDefaults().hint(150, 0).grab(false, true).applyTo(slideShowBtn);
        slideShowBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // Stopping cancels the pending timer run and unlocks the interval field; the
                // current page stays on screen.
                if (isSlideShow) {
                    isSlideShow = false;
                    slideShowBtn.setText("슬라이드 쇼  정지중");
                    slideTimeTxt.setEnabled(true);
                    display.timerExec(-1, timer);
                } else {
                    // The field holds seconds, and timerExec takes milliseconds. The default "5"
                    // becomes 5000; an empty or too long field starts no show.
                    try {
                        time = Integer.parseInt(slideTimeTxt.getText()) * 1000;
                    } catch (NumberFormatException ex) {
                        MessageDialog.openWarning(shell, "입력 오류", "숫자만 입력 하세요.");
                        return;
                    }
                    isSlideShow = true;
                    slideShowBtn.setText("슬라이드 쇼 사용중");
                    slideTimeTxt.setEnabled(false);
                    // The first advance comes after one full interval, not at once.
                    display.timerExec(time, timer);
                }
            }
        });

        final Button fitBtn = new Button(comp, SWT.PUSH);
        fitBtn.setText("현재 -> 맞춤 모드");
        GridDataFactory.fillDefaults().hint(150, 0).grab(false, true).applyTo(fitBtn);
        fitBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The button label names the mode now in use, and each click toggles between
                // fitted and original size.
                if (isOriginal) {
                    fitBtn.setText("현재 -> 맞춤 모드");
                    canvas.fitCanvas();
                    isOriginal = false;
                } else {
                    fitBtn.setText("현재 -> 원본 모드");
                    canvas.showOriginal();
                    isOriginal = true;
                }
            }

        });

        Button zoomInBtn = new Button(comp, SWT.NONE);
        zoomInBtn.setText("Zoom In");
        zoomInBtn.setImage(AMImages.Zoom_In.getImage());
        GridDataFactory.fillDefaults().hint(120, 0).grab(false, true).applyTo(zoomInBtn);
        zoomInBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                canvas.zoomIn();
            }

        });

        Button zoomOutBtn = new Button(comp, SWT.NONE);
        zoomOutBtn.setText("Zoom Out");
        zoomOutBtn.setImage(AMImages.Zoom_Out.getImage());
        GridDataFactory.fillDefaults().hint(120, 0).grab(false, true).applyTo(zoomOutBtn);
        zoomOutBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                canvas.zoomOut();
            }

        });

        Button closeBtn = new Button(comp, SWT.NONE);
        closeBtn.setImage(AMImages.Exit.getImage());
        closeBtn.setText("Close");
        closeBtn.setForeground(AMColor.COLOR_BLUE);
        GridDataFactory.fillDefaults().hint(120, 0).grab(false, true).applyTo(closeBtn);
        closeBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // close saves the page and disposes the shell, so the dialog cannot be reopened
                // from this instance's widgets.
                close();
            }
        });
        /**************************/


        canvas = new SWTImageCanvas(shell, SWT.V_SCROLL);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(canvas);


        canvas.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseScrolled(MouseEvent e) {
                // A zero count carries no direction and is ignored.
                if (e.count == 0)
                    return;

                // Ctrl+wheel zooms. A plain wheel turns pages: up (positive count) goes back one
                // and down goes forward one, and loadingImage drops moves past either end.
                if ((e.stateMask & SWT.CTRL) != 0) {
                    if (e.count > 0) {
                        canvas.zoomIn();
                    } else {
                        canvas.zoomOut();
                    }
                } else {	// 이전, 다음 이미지 불러오기
                    int nextImage = currentImageIndex + 1;
                    if (e.count > 0)
                        nextImage = currentImageIndex - 1;

                    loadingImage( nextImage);
                }
            }
        });

        Listener listener = new Listener() {

            boolean isMouseDown = false;
            boolean mouseDragEnd = false;

            public void handleEvent(Event event) {
                // Tracks the mouse-down state only in original-size mode; in fitted mode every
                // event returns here.
                if (!isOriginal)
                    return;

                Point startPoint = new Point(event.x, event.y);
                switch (event.type) {
                    case SWT.MouseDown:
                        if (!canvas.getDragDetect()) {
                            isMouseDown = true;
                        }
                        break;
                    case SWT.MouseUp:
                    case SWT.MouseEnter:
                    case SWT.MouseExit:
                        isMouseDown = false;
                        break;
                    case SWT.MouseMove:
                        if (canvas.getDragDetect()) {
                            System.out.println("drag detect and move");
                        }
                        break;
                }
            }

        };

        // Maximized before open calls shell.open, so the window first appears filling the screen.
        shell.setMaximized(true);
        return shell;

    }
}
