/*
 * Base adapter that gives workbench views a default for any element: no parent, no children,
 * toString as the label, and no image, colours or font. Subclasses override the element-specific
 * methods and call getBoldFont to show elements in bold.
 */
package com.tormevo.sanctuary.client.ui.adapters;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;

public abstract class AbstractWorkbenchAdapter implements IWorkbenchAdapter, IWorkbenchAdapter2 {
	private static FontData boldFontData = null;
	
	protected AbstractWorkbenchAdapter() {
	}
	protected FontData getBoldFont() {
		// Built once from the default display's system font and cached in a static field that all
		// subclasses share; if the font has no data it stays null and is tried again on the next
		// call.
		if (boldFontData == null) {
			Display display = Display.getDefault();
			Font systemFont = display.getSystemFont();
			FontData [] datas = systemFont.getFontData();
			if (datas != null && datas.length > 0) {
				boldFontData = datas[0];
				// Changes the first FontData in place, adding the bold bit and keeping its other
				// style bits.
				boldFontData.setStyle(boldFontData.getStyle()|SWT.BOLD);
			}
		}
		return boldFontData;
	}
	
	public Object getParent(Object object) {
		// getClass throws NullPointerException for a null element.
		object.getClass();
		return null;
	}
	
	public Object[] getChildren(Object object) {
		object.getClass();
		return EMPTY_OBJECTS;
	}
	
	public String getLabel(Object object) {
		return object.toString();
	}
	
	public ImageDescriptor getImageDescriptor(Object object) {
		object.getClass();
		return getImageDescriptor();
	}
	
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public RGB getBackground(Object obj) {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter2#getFont(java.lang.Object)
	 */
	public FontData getFont(Object obj) {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter2#getForeground(java.lang.Object)
	 */
	public RGB getForeground(Object obj) {
		return null;
	}
	
	private static final Object[] EMPTY_OBJECTS = new Object[0];

}
