package com.tormevo.sanctuary.client.ui.wizard;

/**
 *	This interface provide disable button services that provided by wizard to avoid return in certain subsequent page.
 */
public interface IDisabledPreviousWizardPage {

}
