/*
 * Lays out a row of hyperlinks separated by "|" labels inside a grid composite that the
 * constructor creates under the given parent. Callers first register links through
 * addPartDescriptor, which only stores them. buildPart then creates one link control per stored
 * URL, in the order the URLs were first added. getControl returns the row composite that holds the
 * links.
 */
package com.tormevo.sanctuary.client.ui.toolkit;

import com.tormevo.sanctuary.client.ui.IUiPartBuilder;
import com.tormevo.sanctuary.client.ui.registration.BaseLicenseWizardPage;

import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * 
 * Just blindly build links - dont do anything else.
 *
 */
public class SuccessiveLinkBuilder implements IUiPartBuilder
{
	private Composite linkComposite;
	private Composite parent;
	private int totalLinks;
	/**
	 * Keyed by URL, so adding a second link with the same URL replaces the first. Links are built
	 * in the order they were added.
	 */
	private LinkedHashMap links;

	public SuccessiveLinkBuilder(Composite parent, int totalLinks)
	{
		this.totalLinks = totalLinks;
		links = new LinkedHashMap(totalLinks);
		this.parent = parent;

		initializePart();
	}

	private void initializePart()
	{
		// The grid needs a column for each link plus one for each bar between two links. For
		// example, 3 links need 5 columns: link, bar, link, bar, link.
		linkComposite = BaseLicenseWizardPage.createComposite(parent, (totalLinks * 2) - 1, 1, false);
		// Both casts depend on createComposite having set a GridLayout and a GridData. Any other
		// layout type would throw ClassCastException here.
		GridLayout layout = (GridLayout) linkComposite.getLayout();
		layout.marginWidth = 22;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 10;
		
		GridData d = (GridData) linkComposite.getLayoutData();
		d.verticalAlignment = SWT.CENTER;
		d.horizontalAlignment = SWT.END;
	}

	public void addPartDescriptor(String text, String url, int style)
	{
		// A repeated URL overwrites the earlier descriptor. It keeps its first position, because
		// re-inserting a key does not change LinkedHashMap order.
		links.put(url, new LinkDescriptor(url, text));
	}

	public Composite buildPart()
	{
		// Create a link control, and a simple label beside it.
		Set keys = links.keySet();
		Iterator iter = keys.iterator();
		int size = keys.size();
		// Counting starts at 1 so that i equals the position of the current link in the map.
		int i = 1;
		
		while(iter.hasNext())
		{
			String url = (String) iter.next();
			LinkDescriptor desc = (LinkDescriptor) links.get(url);
			
			Link link = BaseLicenseWizardPage.createHtmlLink(linkComposite, desc.getUrl(), desc.getText(), 1);
			// The map key is passed here, which is the same value as desc.getUrl().
			BaseLicenseWizardPage.addLinkControlListener(link, "Embarcadero Web", url, false);
			GridData gridData = (GridData) link.getLayoutData();
			gridData.horizontalAlignment = SWT.END;
			gridData.verticalAlignment = SWT.CENTER;		
			
			// Add a splitter bar.
			if (i < size)
			{
				Label lblLinkSplit = BaseLicenseWizardPage.createLabel(linkComposite, "|", 1); //$NON-NLS-1$
				gridData = (GridData) lblLinkSplit.getLayoutData();
				gridData.horizontalAlignment = SWT.END;
				gridData.verticalAlignment = SWT.CENTER;		
			}
			i++;
		}
		// This returns the parent, not the link row; use getControl to get the row.
		return parent;
	}	
		
	public Control getControl()
	{
		return linkComposite;
	}
	
	/**
	 * 
	 * Really just a placeholder for associated information. 
	 *
	 */
	private class LinkDescriptor
	{
		private String url, text;

		public LinkDescriptor(String url, String text)
		{
			this.url = url;
			this.text = text;
		}
		
		public String getUrl()
		{
			return url;
		}
		
		public String getText()
		{
			return text;
		}
	}
}
