/*
 * Loads a properties file of license URLs once, when the class is first used, from
 * license/licenseurls.properties under the platform install location. Callers look up these URLs
 * with getLicensingUrl, passing one of the key constants. If the file cannot be read, the
 * IOException is printed, the properties stay empty, and every lookup returns null.
 */
package com.tormevo.sanctuary.client.ui.wizard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * 
 * Grabs certain information from an external property file.
 * 
 * 
 */
public class ExternalMessages
{
	private static Properties licenseUrls = new Properties();

	static
	{
		try
		{
			File home = null;

			// Fetch root path.
			Location location = Platform.getInstallLocation();
			// When there is no install location, home stays null and new File(null, path) resolves
			// the path against the working directory.
			if (location != null)
			{
				URL url = location.getURL();
				// FileLocator.resolve turns the platform URL into a file URL, so its path portion
				// can be used as a local file path.
				IPath installPath = new Path(FileLocator.resolve(url).getFile());
				home = installPath.toFile();
			}

			InputStream licenseUrlsStream = new FileInputStream(new File(home, "./license/licenseurls.properties"));
			licenseUrls.load(licenseUrlsStream);
			licenseUrlsStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	// External message keys
	public static final String SanctuaryRegistrationPage_SUPPORT_URL = "SanctuaryRegistrationPage_SUPPORT_URL";
	public static final String SanctuaryRegistrationPage_PRIVACY_URL = "SanctuaryRegistrationPage_PRIVACY_URL";
	public static final String SanctuaryRegistrationPage_WEB_REGISTRATION_URL = "SanctuaryRegistrationPage_WEB_REGISTRATION_URL";
	public static final String SanctuaryRegistrationPage_ACCOUNT_CREATE_URL = "SanctuaryRegistrationPage_ACCOUNT_CREATE_URL";
	public static final String SanctuaryRegistrationPage_PASSWORD_FIND_URL = "SanctuaryRegistrationPage_PASSWORD_FIND_URL";	
	public static final String SanctuaryRegistrationPage_TRIAL_SERIAL_URL = "SanctuaryRegistrationPage_TRIAL_SERIAL_URL";	
	public static final String SanctuaryRegistrationPage_WEB_REG_URL = "SanctuaryRegistrationPage_WEB_REG_URL";
	public static final String SanctuaryRegistrationPage_NO_SERIAL_WEB_REG_URL = "SanctuaryRegistrationPage_NO_SERIAL_WEB_REG_URL";


	/**
	 * Returns null for a key that is not in the file, and for every key if loading failed.
	 */
	public static String getLicensingUrl( String urlKey)
	{
		return licenseUrls.getProperty( urlKey );
	}
	
}
