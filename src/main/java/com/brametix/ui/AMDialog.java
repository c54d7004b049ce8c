package com.brametix.ui;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SwtCallable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal message and input dialogs. Handlers and jobs call these from worker threads too, so every
 * dialog is opened on the UI thread (syncCall runs it directly when already there) and its answer
 * is handed back to the caller.
 */
public final class AMDialog {
	private static final String TITLE_INFORM = "알림";
	private static final String TITLE_CONFIRM = "확인";
	private static final String TITLE_ERROR = "오류";

	private AMDialog() {
	}

	/** Asks for a line of text; returns the text, or null when the user cancels. */
	public static String ask(Shell shell, String title, String msg, String initial) {
		// ask uses the caller's shell as parent; the other dialogs use the active shell.
		return onUI(() -> {
			// A null validator accepts any text, including an empty one.
			InputDialog dlg = new InputDialog(shell, title, msg, initial, null);
			// open blocks until the dialog is closed.
			return dlg.open() == Window.OK ? dlg.getValue() : null;
		});
	}

	public static void inform(String title, String msg) {
		onUI(() -> {
			MessageDialog.openInformation(activeShell(), title, msg);
			return null;
		});
	}

	public static void inform(String msg) {
		inform(TITLE_INFORM, msg);
	}

	/** A notice that something did not go as asked (e.g. a cancelled task). */
	public static void notify(String title, String msg) {
		onUI(() -> {
			MessageDialog.openWarning(activeShell(), title, msg);
			return null;
		});
	}

	public static void error(String msg) {
		onUI(() -> {
			MessageDialog.openError(activeShell(), TITLE_ERROR, msg);
			return null;
		});
	}

	/** True when the user presses OK. */
	public static boolean isConfirmed(String title, String msg) {
		// The Boolean answer is unboxed here.
		return onUI(() -> MessageDialog.openConfirm(activeShell(), title, msg));
	}

	public static boolean isConfirmed(String msg) {
		return isConfirmed(TITLE_CONFIRM, msg);
	}

	/**
	 * The calling thread waits until the dialog returns, so it must not hold anything the UI
	 * thread is waiting for.
	 */
	private static <T> T onUI(SwtCallable<T, RuntimeException> dialog) {
		return Display.getDefault().syncCall(dialog);
	}

	/** Runs on the UI thread; null (no parent) when no shell of the program is active. */
	private static Shell activeShell() {
		return Display.getDefault().getActiveShell();
	}
}
