/*
 * Builder contract that takes part descriptors and produces an SWT Composite; UiDirector calls
 * buildPart.
 */
package com.tormevo.sanctuary.client.ui;

import org.eclipse.swt.widgets.Composite;

public interface IUiPartBuilder {
    public void addPartDescriptor(String id, String name, int managedState);

    public Composite buildPart();
}
