package com.tormevo.sanctuary.client.ui.wizard.bdn;

import com.tormevo.sanctuary.c8.Registrant;
import com.tormevo.sanctuary.client.ui.wizard.RegistrationWizard;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page that collects first name, last name, company and country into the shared Registrant.
 * It is also the listener for every control on the page.
 */
public class NewUserInfoPage extends SanctuaryWizardBasePage implements Listener
{
	Registrant userInfo;
	
	final static String pageTitle = Messages.NewUserInfoPage_UserInfoPage;
	final static String pageDesc = Messages.NewUserInfoPage_provide_bdn_info;
	final static String pageMsg = Messages.NewUserInfoPage_UserPageInstruction;
	final static String lblFirstName = Messages.NewUserInfoPage_first_name;
	final static String lblLastName = Messages.NewUserInfoPage_family_name;
	final static String lblCompany = Messages.NewUserInfoPage_company;
	final static String SELECT = Messages.NewExtraInfoPage_PleaseSelect;
	final static String NA = Messages.NewExtraInfoPage_SanctuaryNA;
	final static String COUNTRY_LIST = "country";
	final static String lblCountry = Messages.NewExtraInfoPage_country;
	final static String lblPrivacyButton = Messages.NewUserInfoPage_PrivacyPolicyButton;
	
	boolean isCountryList = false;
	
	public Text txtFirstName;
	public Text txtLastName;
	public Text txtCompany;
	public Combo cmbCountry;
	private Button privacyButton;
	
	/**
	 * Maps each displayed country name to the code stored under "ctr". Lines that could not be
	 * parsed map to themselves.
	 */
	private HashMap countryHash = new HashMap();
	
	/**
	 * Enforced in the widgets through setTextLimit, so longer input cannot be typed.
	 */
	final static int MAX_NAME_LENGTH = 90;
	final static int MAX_COMPANY_LENGTH = 240;

	
	public NewUserInfoPage(IWorkbench workbench)
	{
		super("NewUserInfoPage", workbench);
	
		setTitle(pageTitle);
		setDescription(pageDesc);
	}
	
	/**
	 * Selection is registered only on the privacy button. Every Modify event clears the error and
	 * refreshes the buttons, so canFlipToNextPage is checked again.
	 */
	public void handleEvent(Event event) 
	{
		switch (event.type) {
			case SWT.Selection:			
			{
				// Privacy policy button: open the policy in an external browser
				IWorkbench workbench = PlatformUI.getWorkbench();
				try 
				{
					if ( this.getUrl() != null ) {
						workbench.getBrowserSupport().getExternalBrowser().openURL(getUrl());
					}
				} catch (PartInitException e) {
					e.printStackTrace();
				}
				break; 
			} 
			default:			 
			{
				// Removes any error message from page
				this.setErrorMessage(null);

				// Allows wizard to recalculate current button status
				this.wizard.getContainer().updateButtons();
				break; 
			}
		}	
	
	}


	public void createContents(Composite parent) 
	{
		// Compute a width for the labels that makes them line up nicely.
		int labelWidth = convertWidthInCharsToPixels(80);
		
		// Display an explanatory message
		createMessage(parent,pageMsg,1,labelWidth);

		// Put in an edit form with personal info
		Composite c = this.createComposite(parent, 4, 1, true);
		createLabel(c, lblFirstName, 1);
		this.txtFirstName = this.createText(c, "",3);
		this.txtFirstName.setTextLimit(MAX_NAME_LENGTH);
		createLabel(c, lblLastName, 1);
		this.txtLastName = this.createText(c, "",3);
		this.txtLastName.setTextLimit(MAX_NAME_LENGTH);
		createLabel(c, lblCompany, 1);
		this.txtCompany = this.createText(c, "",3);
		this.txtCompany.setTextLimit(MAX_COMPANY_LENGTH);

		// Country
		createLabel(c,lblCountry, 1);
		this.cmbCountry = createCombo(c, "", 3);

		// Privacy policy button
		this.privacyButton = this.createPushButton(parent, lblPrivacyButton, 1);

		// Populate countries list
		addCountries();

		// Adds listeners to controls on this page
		addListeners();	
	}


	private void addCountries()
	{
		// Each line is "name=code", split at the first '='; for example "Canada=CA" adds item
		// "Canada" with code "CA".
		File countryList = ((RegistrationWizard)wizard).state.getListFile(COUNTRY_LIST);
		BufferedReader reader = null;
		String line;
		int index = -1;
		String country, code;
		
		try
		{
			reader = new java.io.BufferedReader (new FileReader(countryList));
			isCountryList = true;
			// The prompt always sits at index 0; recordState and canFlipToNextPage treat only
			// index > 0 as a choice.
			line = SELECT;
			cmbCountry.add(line);
			while ( (line = reader.readLine() ) != null )
			{
				if ( (index = line.indexOf( '=' )) != -1 )
				{
					country = line.substring(0, index);
					code = line.substring(index+1);
					cmbCountry.add(country);
					countryHash.put(country, code);
				}
				else
				{
					// in case of miss parsed line
					cmbCountry.add(line);
					countryHash.put(line, line);
				}
			}
		} 
		catch (Exception e)
		{
			// Couldn't read countries file: show N/A and disable the list
			isCountryList = false;
			cmbCountry.removeAll();
			cmbCountry.add(NA);
			cmbCountry.setEnabled(false);
		}
		finally
		{
			// The reader is closed whether or not reading succeeded.
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch(IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fields are reloaded from stored state on every showing, so typed but unrecorded text is
	 * replaced.
	 */
	public void setVisible(boolean visible) 
	{
		super.setVisible(visible);
		if (visible)
			setFocus();
	}
	
	/**
	 * Country code is written only for a real selection found in countryHash; otherwise any
	 * earlier "ctr" value stays. Always returns true.
	 */
	private boolean recordState()
	{
		userInfo.setValue("fn", this.txtFirstName.getText());
		userInfo.setValue("ln", this.txtLastName.getText());
		userInfo.setValue("co", this.txtCompany.getText());
		int index = this.cmbCountry.getSelectionIndex();
		String selection;
		if ( index > 0 ) // means something selected, since 0 is the 'Please select' line 
			selection = this.cmbCountry.getItem(index);
		else
			selection = null;
		if ((selection != null) && (!"".equals(selection))){
			// Translate the country name into its code
			if ( countryHash.get(selection) != null )
				userInfo.setValue("ctr", (String)countryHash.get(selection));
		}

		((RegistrationWizard)wizard).state.setUserInfo( userInfo );
		return true;
	}

	/**
	 * Null stored values become empty strings, because setText does not take null. The country
	 * combo is not restored here.
	 */
	protected void setFocus() 
	{
		// Get user info from user information store
		userInfo = ((RegistrationWizard)wizard).state.getUserInfo();
		String fname = userInfo.getFirstName();
		String lname = userInfo.getLastName();
		String company = userInfo.getCompany();
		// default all nulls to blank
		fname = (fname == null)?"":fname;
		lname = (lname == null)?"":lname;
		company = (company == null)?"":company;

		// Update page fields in UI
		this.txtFirstName.setText(fname);
		this.txtLastName.setText(lname);
		this.txtCompany.setText(company);

		this.txtFirstName.setFocus();
	}
	
	/**
	 * Java identifier-start characters are letters, currency symbols and connector punctuation.
	 * "123" or "-" is rejected, "J" or "_" passes. Returning null keeps the wizard on this page.
	 */
	public IWizardPage getNextPage()
	{
		// Each name must contain at least one character for which
		// Character.isJavaIdentifierStart returns true.
		
		int characterCount = 0;

		for (int index = 0;  index < txtFirstName.getText().length(); index++)
		{
			if (Character.isJavaIdentifierStart(txtFirstName.getText().charAt(index)))
				characterCount++;
		}	
		if (characterCount == 0)
		{
			setErrorMessage(Messages.NewUserInfoPage_EnterNameMessage);
			txtFirstName.setFocus();
			return null;
		}

		characterCount = 0;
		for (int index = 0;  index < txtLastName.getText().length(); index++)
		{
			if (Character.isJavaIdentifierStart(txtLastName.getText().charAt(index)))
				characterCount++;
		}
		if (characterCount == 0)
		{
			setErrorMessage(Messages.NewUserInfoPage_EnterLastNameMessage);
			txtLastName.setFocus();
			return null;
		}

		this.setErrorMessage(null);
		// State is recorded only after both names pass.
		recordState();
		return ((RegistrationWizard)wizard).newAccountInfoPage;
	}
	
	/**
	 * Determines whether or not the wizard can advance to the next
	 * page in the sequence based on what the user has input
	 * @return boolean - true if the 'Next' button should be enabled; false otherwise.
	 */
	public boolean canFlipToNextPage() 
	{
		// Company is optional. This only checks that the names are non-empty; their content is
		// checked in getNextPage.
		boolean canFlip = 
			this.txtFirstName.getText().length() != 0 &&
			this.txtLastName.getText().length() != 0;
		if (canFlip)
		{
			int index = this.cmbCountry.getSelectionIndex();
			String selection;
			if ( index > 0 ) // means something selected, since 0 is the 'Please select' line 
				selection = this.cmbCountry.getItem(index);
			else
				selection = null;
			// a country must be selected, unless the list could not be read
			canFlip = (selection != null) || !isCountryList;
		}
		return canFlip;
	}
	
	/**
	 * Sets the page error and returns null when the privacy file is missing. The canonical path
	 * becomes a file URL with an empty host.
	 */
	private URL getUrl()
	{
		File privacyFile = ((RegistrationWizard)wizard).state.getPrivacyFile();
		if (!privacyFile.exists()) 
		{
			this.setErrorMessage(Messages.NewUserInfoPage_NoPrivacyMessage);
			return null;
		}
		
		try {
			return new URL("file", "", privacyFile.getCanonicalPath());
		} catch (IOException e) {
			return null;
		}
	}
	
	private void addListeners() 
	{
		this.txtFirstName.addListener(SWT.Modify, this);
		this.txtLastName.addListener(SWT.Modify, this);
		this.txtCompany.addListener(SWT.Modify, this);
		this.privacyButton.addListener(SWT.Selection,this);	
		this.cmbCountry.addListener(SWT.Modify, this);
	}
	
}
