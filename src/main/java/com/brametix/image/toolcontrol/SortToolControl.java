/*
 * Builds a read-only sort selector for the image view that offers only the file name and file size
 * sort types. Its starting text comes from the saved image configuration, with file name as the
 * default. Each selection posts the chosen type on the event broker and saves it back into the
 * configuration.
 */
package com.brametix.image.toolcontrol;

import com.brametix.conf.ConfigManager;
import com.brametix.model.sort.type.SortType;
import com.brametix.ui.AMColor;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

public class SortToolControl {
	
	@Inject
	private IEventBroker eventBroker;
	
	/**
	 * Rows carry their SortType as item data, which the listener reads back on selection.
	 */
	TableCombo sortCombo;

    @PostConstruct
    public void createGui(Composite parent) {
    	sortCombo = new TableCombo(parent,SWT.BORDER | SWT.READ_ONLY);
    	sortCombo.setBorderColor(AMColor.getColor(200, 200, 200));
    	sortCombo.setBackground(AMColor.getColor(245,245, 245));
    	sortCombo.setLayoutData(new GridData(100, SWT.DEFAULT));
    	sortCombo.setOddLinesBackgroundColor(AMColor.getColor(230, 230, 230));
    	sortCombo.setVisibleItemCount(13);
    	
    	// Rows follow SortType declaration order, limited to the two file sort types.
    	for(SortType type : SortType.values()) {
    		if(type == SortType.FileName ||
    				type == SortType.FileSize) {
    			
    			TableItem ti = new TableItem(sortCombo.getTable(), SWT.BORDER | SWT.READ_ONLY);
    			ti.setText(type.getDisplay());
    			ti.setData(type);
    		}
    	}
    	
    	// A saved type outside these two still shows its display text, though no row matches it.
    	SortType sortType = ConfigManager.instance().imageConfig().mediaSortType;
    	if(sortType == null) {
    		sortType = SortType.FileName;
    	}
    	
    	// Setting the text selects no table row, so the selection index stays -1 until the user
    	// picks one.
    	sortCombo.setText(sortType.getDisplay());
    	
    	sortCombo.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A click and a default selection are handled the same way.
				widgetDefaultSelected(e);
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// With no selected row (Enter before any choice) nothing changes.
				int i = sortCombo.getTable().getSelectionIndex();
				if(i == -1) return;
				
				SortType sortType = (SortType) sortCombo.getTable().getItem(i).getData();
				
				// The event is posted before the choice is stored and saved, so subscribers may
				// run before the configuration file is written.
				eventBroker.post("TOPIC_BRAMETIX/SORT_TYPE_CHANGE", sortType);
				ConfigManager.instance().imageConfig().mediaSortType = sortType;
				ConfigManager.instance().saveBrametixConfig();
			}
		});
    	
    }
	
	
}
