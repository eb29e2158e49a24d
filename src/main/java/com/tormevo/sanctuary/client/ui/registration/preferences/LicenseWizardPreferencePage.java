/*
 * Builds a workbench preference page that turns license-update checks on or off and chooses
 * between checking at start-up or on a day interval. createContents reads LicensePreferences and
 * creates the controls. initializeControls then loads the stored values and wires the listeners,
 * and performOk writes the checkbox state and fValue back and saves. fValue is the one pending
 * interval value, with "0" meaning start-up; the combo and schedule-radio listeners and
 * initializeDaysSelection keep it current. Interval choices come from the first extension
 * contributing to the LicenseUpdateIntervals point, or else a built-in list, and are cached in the
 * static nameValuePairs for all page instances.
 */
package com.tormevo.sanctuary.client.ui.registration.preferences;

import com.tormevo.sanctuary.client.gateway.LicensePreferences;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.registration.BaseLicenseWizardPage;
import com.tormevo.sanctuary.util.Transformer;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LicenseWizardPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    /**
     * Rows of {label, value}, built once by setNameValuePairs and then shared, so later pages
     * reuse the intervals read at that time; never empty, since getConfiguredUpdateIntervals falls
     * back to DEFAULT_INTERVALS.
     */
    private static String[][] nameValuePairs;
    /**
     * Value performOk stores under "uchk": "0" for start-up, otherwise a day count such as "30".
     */
    private String fValue;
    private Button notifyBox;
    private Combo daysCombo;
    private Button updateAtStartup;
    private Button updateAtSchedule;
    /**
     * Filled by setNameValuePairs on the first build, otherwise lazily by getDefaultDays, because
     * a later page instance skips that build.
     */
    private String[] intervals;
    private LicensePreferences prefs;

    private static final String ENABLE_UPDATE = Messages.LicenseWizardPreferencePage_ENABLE_LICENSE_UPDATES; 

    protected Control createContents(Composite parent) {
        // performOk reads this field later, so it has to be set here.
        prefs = SanctLicenseController.getInstance().getPreferences();
        long lastUpdate = prefs.getLastUpdate();
        // A non-positive timestamp means no attempt is recorded, so the label is left out.
        if (lastUpdate > 0) {
            DateFormat df = new SimpleDateFormat();
            String date = df.format(new Date(lastUpdate));
            BaseLicenseWizardPage.createLabel(parent, Messages.LicenseWizardPreferencePage_LAST_LICENSE_ATTEMPT + date, 4);
        }
        
        Composite pageComposite = BaseLicenseWizardPage.createComposite(parent, 2, 1, true);
        notifyBox = BaseLicenseWizardPage.createCheckBoxButton(pageComposite, ENABLE_UPDATE, 2, true);
        BaseLicenseWizardPage.createSeperator(pageComposite, 2);

        Group updateGroup = BaseLicenseWizardPage.createGroup(pageComposite, Messages.LicenseWizardPreferencePage_LICENSE_UPDATES, 4, 2, false);
        updateAtStartup = BaseLicenseWizardPage.createRadioButton(updateGroup, Messages.LicenseWizardPreferencePage_UPDATE_ON_STARTUP, 4, false);
        updateAtSchedule = BaseLicenseWizardPage.createRadioButton(updateGroup, Messages.LicenseWizardPreferencePage_UPDATE_ON_SCHEDULE, 2, false);
        // initializeControls reaches the group through daysCombo.getParent(), so the combo must be
        // a direct child of updateGroup.
        daysCombo = getComboBoxControl(updateGroup);

        // Runs last because it sets selections on every control created above and attaches their
        // listeners.
        initializeControls();
        return pageComposite;
    }
    
    /**
     * Labels are added in nameValuePairs order, so combo index i matches row i.
     */
    private Combo getComboBoxControl(Composite parent) {
        setNameValuePairs();
        if (daysCombo == null) {
            daysCombo = BaseLicenseWizardPage.createCombo(parent, "", 2);
            daysCombo.setFont(parent.getFont());
            for (int i= 0; i < nameValuePairs.length; i++) {
                daysCombo.add(nameValuePairs[i][0], i);
            }
            // An unmatched label maps to the first interval's value.
            daysCombo.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    String name = daysCombo.getText();
                    fValue = getValueForName(name);
                }
            });
        }
        
        return daysCombo;
    }
    
    /* @see org.eclipse.jface.preference.IPreferencePage#performOk() */
    public boolean performOk() {
        // The other two keys take the checkbox state and a fixed true, and prefs.save() runs even
        // when no Eclipse node is returned.
        IEclipsePreferences eclipsePrefs = prefs.getEclipsePreferences();
        if (eclipsePrefs != null) {
			eclipsePrefs.putBoolean("unag", notifyBox.getSelection());
			eclipsePrefs.put("uchk", fValue);
			eclipsePrefs.putBoolean("upbg", true);
        }
        
		prefs.save();
        return true;
    }
    
    /**
     * With the default list this yields "90"; the literal applies only to an empty list, which
     * getConfiguredUpdateIntervals never returns.
     */
    private String getDefaultDays() {
        String days = "90";
        if (intervals == null) {
            intervals = getConfiguredUpdateIntervals();
        }
        if (intervals.length > 0) {
            days = intervals[0];
        }
        return days;
    }
    
    /**
     * Sets the checkbox to off and disables every child of the update group. When checking is on,
     * "0" selects start-up with the combo disabled, and any other value selects the schedule radio
     * and shows that interval.
     */
    protected void performDefaults() {
        super.performDefaults();
        String days = getDefaultDays();
        // set the default to never notify
        boolean doCheck = false;
        notifyBox.setSelection(doCheck);
        // enable selection if there's boolean indicating the notify check should get performed during start-up
        setControlsEnablement(updateAtStartup.getParent(), doCheck);
        if (doCheck && days != null) {
            updateAtStartup.setEnabled(true);
            updateAtSchedule.setEnabled(true);
            if (days.equals("0")) {
                updateAtStartup.setSelection(true);
                updateAtSchedule.setSelection(false);
                daysCombo.setEnabled(false);
            } else {
                updateAtStartup.setSelection(false);
                updateAtSchedule.setSelection(true);
                daysCombo.setEnabled(true);
                initializeDaysSelection(days);
            }
        }
    }

    public void init(IWorkbench workbench) {
    }

    /**
     * Stored values apply when preferences exist; otherwise checking defaults to on and the
     * interval to "30".
     */
    private void initializeControls() {
        LicensePreferences prefs = SanctLicenseController.getInstance().getPreferences();
        boolean performCheck = true;
        String days = Integer.toString(30);
        if (prefs != null) {
            performCheck = prefs.checkForUpdates();
            days = prefs.getString("uchk", getDefaultDays());
        }
        notifyBox.setSelection(performCheck);
        initializeDaysSelection(days);
        Composite updateGroup = daysCombo.getParent();
        setControlsEnablement(updateGroup, notifyBox.getSelection());
        // The radio choice reads the stored value again, defaulting to "90": "0" selects start-up,
        // and anything else, including a missing value, selects the schedule.
        String check = prefs.getString("uchk", "90");
        boolean startup = check != null && check.equals("0");
        updateAtStartup.setSelection(startup);
        updateAtSchedule.setSelection(!startup);
        // The combo is usable only while checking is on and the schedule radio is chosen.
        daysCombo.setEnabled(notifyBox.getSelection() && updateAtSchedule.getSelection());
        final Combo fDaysCombo = daysCombo; 
        // SWT also fires selection on a radio that becomes deselected, so this one listener covers
        // picking start-up too. Deselection sets fValue to "0", and reselection restores the value
        // of the combo's current label.
        updateAtSchedule.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (fDaysCombo == null || fDaysCombo.isDisposed()) {
                  return;
                }
                fDaysCombo.setEnabled(updateAtSchedule.getSelection());
                if (!updateAtSchedule.getSelection()) {
                    fValue = "0";
                } else {
                    String name = daysCombo.getText();
                    fValue = getValueForName(name);
                }
            }
        });
        // Toggling the checkbox enables or disables the whole update group and its direct children
        // together; the combo only while the schedule radio is selected.
        notifyBox.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                updateGroup.setEnabled(notifyBox.getSelection());
                setControlsEnablement(updateGroup, notifyBox.getSelection());
                daysCombo.setEnabled(notifyBox.getSelection() && updateAtSchedule.getSelection());
            }
        });

    }

    
    /**
     * Only direct children change; the parent and deeper descendants keep their state.
     */
    private void setControlsEnablement(Composite parent, boolean enabled) {
        Control[] children = parent.getChildren();
        if (children != null) {
            for (int i=0;i<children.length;i++) {
                Control control = children[i];
                if (control != null) {
                    control.setEnabled(enabled);
                }
            }
        }
    }
    
    /**
     * With the defaults, "60" shows the 60-day label. "45" matches nothing, so the 90-day label
     * shows and fValue becomes "90". "0" also shows the 90-day label, but fValue stays "0".
     */
    private void initializeDaysSelection(String value) {
        fValue = value;
        for (int i= 0; i < nameValuePairs.length; i++) {
            if (value.equals(nameValuePairs[i][1])) {
                daysCombo.setText(nameValuePairs[i][0]);
                return;
            }
        }
        if (nameValuePairs.length > 0) {
            // unknown value: fall back to the first configured interval, keeping "0" (on start-up) as the stored value
            if(!value.equals("0")) {
                fValue = nameValuePairs[0][1];
            }
            daysCombo.setText(nameValuePairs[0][0]);
        }
    }

    /**
     * Returns the value for the given label, or the first row's value when no label matches.
     */
    private String getValueForName(String name) {
        for (int i= 0; i < nameValuePairs.length; i++) {
            String[] entry= nameValuePairs[i];
            if (name.equals(entry[0]))
                return entry[1];
        }
        return nameValuePairs[0][1];
    }
    
    /**
     * Argument 0 of each pattern receives the interval string.
     */
    private static final MessageFormat MF_DAYS = new MessageFormat(Messages.LicenseWizardPreferencePage_DAYS);
    private static final MessageFormat MF_DAY = new MessageFormat(Messages.LicenseWizardPreferencePage_DAY);
    
    /**
     * With intervals {"30","1"}, row 0 becomes {MF_DAYS applied to "30", "30"} and row 1 becomes
     * {MF_DAY applied to "1", "1"}; the singular pattern serves only an exact "1".
     */
    private synchronized void setNameValuePairs() {
        if (nameValuePairs == null) {
            this.intervals = getConfiguredUpdateIntervals();
            nameValuePairs = new String[this.intervals.length][2];
            int i = 0;
            for (String interval : intervals) {
                if (interval.equals("1")) {
                    nameValuePairs[i][0] = MF_DAY.format(new Object[] { interval });
                } else {
                    nameValuePairs[i][0] = MF_DAYS.format(new Object[] { interval });
                }
                nameValuePairs[i][1] = interval;
                i++;
            }
        }
    }
    
    private static final String ATTRIBUTE = "interval_in_days";
    private static final String EXT_POINT_ID = "com.tormevo.sanctuary.client.ui.LicenseUpdateIntervals";
    private static final String[] DEFAULT_INTERVALS = {"90","60","30","1"};

    /**
     * If any elements exist, they are replaced by all elements of the first one's declaring
     * extension, so only that extension counts, and the originals stay if that lookup throws. Each
     * value is trimmed and kept only when Transformer.parseInt gives a positive number: " 7 " is
     * kept as "7", while "0" is dropped.
     */
    private String[] getConfiguredUpdateIntervals() {
        IConfigurationElement[] ce = Platform.getExtensionRegistry().getConfigurationElementsFor(EXT_POINT_ID);
        List<String> intervalSet = new ArrayList<String>(5);
        if (ce.length > 0) {
            IConfigurationElement element = ce[0];
            try {
                ce = element.getDeclaringExtension().getConfigurationElements();
            } catch (Throwable t) {
                // ignore
            }
        }
        for (int i = 0; i < ce.length; i++) {
            IConfigurationElement item = ce[i];
            String updateInterval = item.getAttribute(ATTRIBUTE);
            if (updateInterval != null) {
                updateInterval = updateInterval.trim();
                int interval = Transformer.parseInt(updateInterval,0);
                if (interval > 0) {
                    intervalSet.add(updateInterval);
                }
            }
        }
        
        if (intervalSet.size() == 0) {
            return DEFAULT_INTERVALS;
        }

        return intervalSet.toArray(new String[intervalSet.size()]);
    }
}
