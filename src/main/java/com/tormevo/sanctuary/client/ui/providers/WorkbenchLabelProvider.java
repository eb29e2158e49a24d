package com.tormevo.sanctuary.client.ui.providers;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.ui.PlatformUI;

/**
 * LabelProvider for Trees. Eclipse's WorkbenchLabelProvider already looks adapters up through the
 * adapter manager (so model adapters registered there are found), and gives the fonts and colours
 * of IWorkbenchAdapter2.
 */
public class WorkbenchLabelProvider extends org.eclipse.ui.model.WorkbenchLabelProvider {

  /**
   * Return the decorating {@link ILabelProvider} associated with the {@link org.eclipse.ui.IDecoratorManager}
   * 
   * @return ILabelProvider
   */
  public static ILabelProvider getDecoratingWorkbenchLabelProvider() {
    // Builds a new provider on every call and needs a running workbench for the decorator manager.
    return new DecoratingLabelProvider(new WorkbenchLabelProvider(), PlatformUI.getWorkbench()
        .getDecoratorManager().getLabelDecorator());
  }
}
