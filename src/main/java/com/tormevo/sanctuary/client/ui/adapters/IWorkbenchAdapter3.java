package com.tormevo.sanctuary.client.ui.adapters;

/**
 * Optional extension for adapters that can report directly whether an element has children.
 */
public interface IWorkbenchAdapter3 {

	/**
	 * Returns whether the specified Object has children.
	 * 
	 * @param o the element
	 * @return <code>true</code> if the object has children
	 */
	public boolean hasChildren(Object o);
}
