/*
 * Toggle action that hides license tree entries unable to activate any current product. When
 * checked, run adds a single shared CurrentProductViewerFilter to the view; when unchecked, it
 * removes that same instance. The filter keeps a key set if at least one of its license-key
 * children passes LicenseSelectionUtil.canKeyActivateCurrentProducts. It keeps a single key by the
 * same test and lets every other kind of element through.
 */
package com.tormevo.sanctuary.client.ui.lm.actions;

import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.SanctuaryImages;
import com.tormevo.sanctuary.client.ui.licenseselection.LicenseSelectionUtil;
import com.tormevo.sanctuary.client.ui.lm.views.SanctLicenseManagerView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class FilterElementsNotForActiveProductAction extends Action {
	
	private static final class CurrentProductViewerFilter extends ViewerFilter {

		/**
		 * The only state is the controller passed to LicenseSelectionUtil for each key test.
		 */
		private SanctLicenseController controller;
		
		public CurrentProductViewerFilter(SanctLicenseController controller) {
			this.controller = controller;
		}
		
		public boolean select(Viewer viewer, Object parent, Object elem) {
			if (elem instanceof ILicenseKeySet) {
				ILicenseKeySet ks = (ILicenseKeySet)elem;
				// Children that are not keys are skipped; a set with no children or no passing key
				// returns false and disappears from the view.
				for (Object obj : ks.getChildren()) {
					if (obj instanceof ILicenseKey) {
						if (LicenseSelectionUtil.canKeyActivateCurrentProducts((ILicenseKey)obj, controller))
							return true;
					}
				}
				return false;
			}
			else if (elem instanceof ILicenseKey) {
				ILicenseKey k = (ILicenseKey)elem;
				return LicenseSelectionUtil.canKeyActivateCurrentProducts(k, controller);
			}
			else
				return true;
		}
	}
	
	private SanctLicenseController controller;
	private SanctLicenseManagerView view;
	private CurrentProductViewerFilter filter;
	
	public FilterElementsNotForActiveProductAction(SanctLicenseController controller, SanctLicenseManagerView view) {
		this.controller = controller;
		this.view = view;
        // Created once so removeFilter receives the same instance that addFilter was given
        // earlier.
        filter = new CurrentProductViewerFilter(this.controller);
		setText(Messages.FilterElementsNotForActiveProductAction_Text);
		setToolTipText(Messages.FilterElementsNotForActiveProductAction_ToolTip);
		setImageDescriptor(SanctuaryImages.getImageDescriptor("IMG_ETOOL_FILTER"));
		setDisabledImageDescriptor(SanctuaryImages.getImageDescriptor("IMG_DTOOL_FILTER"));
	}	
	
	public SanctLicenseController getController() {
		return controller;
	}
	
	/**
	 * With AS_CHECK_BOX, JFace flips the checked state before calling run, so isChecked already
	 * holds the new state there.
	 */
	public int getStyle() {
		return AS_CHECK_BOX;
	}
	
	public void run() {
		if (this.isChecked())
			view.addFilter(filter);
		else
            view.removeFilter(filter);
	}
}
