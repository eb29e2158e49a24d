package com.tormevo.sanctuary.client.ui.providers;

import com.tormevo.sanctuary.client.ui.adapters.IWorkbenchAdapter3;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * ContentProvider for Trees.
 */
public class WorkbenchContentProvider extends BaseWorkbenchContentProvider {

  /*
   * Override to extend the lookup of adapter
   * to support model adapters registered with the
   * adapter manager.
   * @see org.eclipse.ui.model.BaseWorkbenchContentProvider#getAdapter(java.lang.Object)
   */
  protected IWorkbenchAdapter getAdapter(Object element) {
    // The base lookup runs first, so an adapter the element supplies itself wins over one
    // registered with the adapter manager.
    IWorkbenchAdapter workbenchAdapter = super.getAdapter(element);
    if (workbenchAdapter == null) {
      // Fallback for plain model objects whose adapters are registered only with the adapter
      // manager; the result stays null if neither lookup finds one.
      workbenchAdapter =
          Platform.getAdapterManager().getAdapter(element, IWorkbenchAdapter.class);
    }
    return workbenchAdapter;
  }

  /*
   * Looks up the IWorkbenchAdapter3 of the element, either through
   * IAdaptable or through the adapter manager.
   */
  protected IWorkbenchAdapter3 getAdapter3(Object element) {

    // Elements that are not IAdaptable go through the adapter manager; IAdaptable elements are
    // asked only through their own getAdapter, with no manager fallback.
    if (!(element instanceof IAdaptable))
      //If the element can already be adapted, we
      //should rely on the adapter through IAdaptable
      return Platform.getAdapterManager().getAdapter(element,
          IWorkbenchAdapter3.class);
    return ((IAdaptable) element).getAdapter(IWorkbenchAdapter3.class);
  }

  /*
   * @see ITreeContentProvider#hasChildren(Object)
   */
  public boolean hasChildren(Object element) {
    // When an IWorkbenchAdapter3 is found, its answer decides; otherwise the base class decides.
    IWorkbenchAdapter3 adapter = getAdapter3(element);
    if (adapter != null)
      return adapter.hasChildren(element);
    return super.hasChildren(element);
  }
}
