/*
 * Puts a support link and a privacy policy link on a parent composite. Both URLs are looked up
 * once from ExternalMessages as class constants. The constructor only creates the builder and
 * takes its control. The links appear only after constructLinks adds both descriptors and passes
 * the builder to UiDirector.
 */
package com.tormevo.sanctuary.client.ui.registration;

import com.tormevo.sanctuary.client.ui.UiDirector;
import com.tormevo.sanctuary.client.ui.toolkit.SuccessiveLinkBuilder;
import com.tormevo.sanctuary.client.ui.wizard.ExternalMessages;

import org.eclipse.swt.widgets.Composite;

public class PrivacySupportLinkPart {
  
  static final String SUPPORT_URL = ExternalMessages.getLicensingUrl("SanctuaryRegistrationPage_SUPPORT_URL");
  static final String PRIVACY_URL = ExternalMessages.getLicensingUrl("SanctuaryRegistrationPage_PRIVACY_URL");
  private SuccessiveLinkBuilder builder;
  private Composite linkComposite;
  
  /**
   * Create the link builder on the given parent.
   * Call {@link #constructLinks()} to add links to the UI.
   */
  public PrivacySupportLinkPart(Composite parent) {
    builder = new SuccessiveLinkBuilder(parent, 2);
    linkComposite = (Composite) builder.getControl();
  }
  
  public void constructLinks() {
    // The labels come from the wizard package's Messages, not this package's class of the same
    // name, so the full name is needed.
    builder.addPartDescriptor(com.tormevo.sanctuary.client.ui.wizard.Messages.SanctuaryRegistrationPage_SUPPORT, SUPPORT_URL, 0);
    builder.addPartDescriptor(com.tormevo.sanctuary.client.ui.wizard.Messages.SanctuaryRegistrationPage_PRIVACY_POLICY, PRIVACY_URL, 0);
    UiDirector.constructPart(builder);
  }

}
