/*
 * Declares callbacks to prepare a UI registration, report progress steps, finish it and complete
 * it.
 */
package com.tormevo.sanctuary.client.ui;

public interface ILicenseUiMonitor {
	public abstract void prepareUiRegister();

	public abstract void nextStep(int progress);

	public abstract void finishUiRegister();

	public abstract void completeRegistration();
}
