/*
 * Headless contract the wizard uses to drive its buttons and links by int id: enablement, label
 * text, per-button state and link visibility.
 */
package com.tormevo.sanctuary.client.ui;

public interface IUiStateManager {

    public static final int BTN_STATE_REGISTER = 0;
    public static final int BTN_STATE_IMPORT = 1;
    public static final int BTN_STATE_FINISH = 2;
    public static final int BTN_STATE_SEARCH = 3;
    public static final int BTN_STATE_UPDATE = 4;
    /**
     * Has the value 0, the same as BTN_STATE_REGISTER, so the two cannot be told apart by value.
     */
    public static final int BTN_STATE_CANCEL = 0;

    void setButtonEnablement(int buttonId, boolean enablement);

    boolean getButtonEnablement(int buttonId);

    void setButtonText(int buttonId, String text);

    int getCurrentState(int buttonId);

    void setLinkVisibility(int linkId, boolean visible);

    void updateLink(String buttonId);

}
