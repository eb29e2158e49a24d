package com.tormevo.sanctuary.client.ui;

/**
 * Receives progress and error text from the runnables built by ILicenseWizardController.
 */
public interface ISanctUiLogger {

    /**Sets the message in such a way that it appears to be associated with an error state.*/
    void setErrorMessage(String errorMessage);

    /**Sets the message using the specific message type. See
     * {@link org.eclipse.jface.dialogs.IMessageProvider} for details.*/
    void setMessage(String developerMsg, int type);

    void setMessage(String string);
}
