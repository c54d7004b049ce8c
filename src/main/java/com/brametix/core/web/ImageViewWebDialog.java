package com.brametix.core.web;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Long viewer: a window with a browser that shows every image of a folder or zip archive one
 * under another, served by the local web server.
 */
public class ImageViewWebDialog {
	private Shell shell;
	private Browser browser;

	/** Makes and shows the window without blocking; closing it disposes it. */
	public void open() {
		shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
		shell.setText("이미지 보기");
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 800);
		browser = new Browser(shell, SWT.NONE);
		shell.open();
	}

	/** Shows a folder, a zip archive, or an image file's folder scrolled to that file. */
	public void setFilePath(String path) {
		// open() must run first, since shell and browser are null before it. The path is set
		// before the URL so the page request reads it. ParamContext holds a single path, so every
		// open viewer's later requests read the last one set.
		ParamContext.getInstance().setFilePath(path);
		shell.setText("이미지 보기 - " + new File(path).getName());
		browser.setUrl(WebURL.getLocalUrl(LocalWebServer.VIEWER));
	}
}
