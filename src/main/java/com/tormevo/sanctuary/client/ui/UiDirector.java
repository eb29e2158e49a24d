/*
 * Director half of the builder pattern: constructPart asks the builder for its Composite. A null
 * builder yields null rather than an exception.
 */
package com.tormevo.sanctuary.client.ui;

import org.eclipse.swt.widgets.Composite;

public class UiDirector {

    public static Composite constructPart(IUiPartBuilder builder) {
        if (builder != null) {
            return builder.buildPart();
        }
        return null;
    }
}
