package com.tormevo.sanctuary.client.ui.providers;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;

/**
 * LabelProvider for Trees.
 */
public class WorkbenchLabelProvider extends BaseWorkbenchLabelProvider {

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

  /*
   * Override to extend the lookup of adapter
   * to support model adapters registered with the
   * adapter manager.
   * @see BaseWorkbenchLabelProvider#getAdapter(java.lang.Object)
   */
  protected IWorkbenchAdapter getAdapter(Object object) {
    // Adapters found by the base class win; the adapter manager is asked only when the base lookup
    // returns null.
    IWorkbenchAdapter workbenchAdapter = super.getAdapter(object);
    if (workbenchAdapter != null) {
      return workbenchAdapter;
    }
    return (IWorkbenchAdapter) Platform.getAdapterManager().getAdapter(object,
        IWorkbenchAdapter.class);
  }

  /*
   * Override to extend the lookup of adapter
   * to support model adapters registered with the
   * adapter manager.
   * @see BaseWorkbenchLabelProvider#getAdapter2(java.lang.Object)
   */
  protected IWorkbenchAdapter2 getAdapter2(Object object) {
    // Same order as getAdapter: the base lookup first, then the adapter manager. The result is
    // null if neither finds one.
    IWorkbenchAdapter2 workbenchAdapter2 = super.getAdapter2(object);
    if (workbenchAdapter2 != null) {
      return workbenchAdapter2;
    }
    return (IWorkbenchAdapter2) Platform.getAdapterManager()
        .getAdapter(object, IWorkbenchAdapter2.class);
  }
}
