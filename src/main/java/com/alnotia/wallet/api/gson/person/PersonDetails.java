/*
 * Holds a person's detailed profile plus helpers that read and write named attributes through the
 * inherited getAttValue and setAttValue. The launch, notification, creator and migration methods
 * each tie a fixed attribute name to fixed string values. The getPreferred methods scan the
 * address, phone and email lists for the first entry flagged isPreferred.
 */
package com.alnotia.wallet.api.gson.person;

import com.alnotia.wallet.api.gson.GsonDetailEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PersonDetails extends GsonDetailEntity {
    private static final long serialVersionUID = -6450397614300541725L;

    private static final String LAST_LAUNCH_TIME_ATTRIBUTE_NAME = "gowalletmobilelaunchdate";
    private static final String LAST_LAUNCH_SOURCE_ATTRIBUTE_NAME = "gowalletmobilelaunchsource";
    private static final String LAST_LAUNCH_SOURCE_ATTRIBUTE_VALUE = "gowalletmobileandroid";
    private static final String ATT_ENABLE_NOTIFICATION = "enableNotification";
    private static final String VALUE_NOT_NO = "NO";
    private static final String VALUE_NOTIF_ALL = "ALL";
    private static final String VALUE_NOTIF_FIN = "FIN";
    private static final String MYGIFT_ATTRIBUTE_NAME = "Mygift Migration Status";
    private static final String MYGIFT_ATTRIBUTE_VALUE_NEW = "Mygift To New GoWallet Account Transition Pending";
    private static final String ATT_CREATOR_APPLICATION = "created_by";
    private static final String APPLICATION_NAME = "gowallet_android";

    public String socialSecurityNumber;
    public String languagePreferenceCode;
    public String birthDate;
    /**
     * Defaults to NONE, which GenderSerializer writes as JSON null.
     */
    public Gender gender = Gender.NONE;
    public String creatorId;
    public String updaterId;
    public String notes;
    public String createdTimestamp;
    public String updatedTimestamp;

    /**
     * The lists start as empty ArrayLists, so a freshly built instance gets null from the
     * getPreferred methods instead of failing.
     */
    public List<PersonAddress> addresses = new ArrayList<PersonAddress>();

    public List<PersonPhoneNumber> phoneNumbers = new ArrayList<PersonPhoneNumber>();

    public List<PersonEmail> emailAddresses = new ArrayList<PersonEmail>();

    /**
     * Sets dateFormat to GMT before formatting the current time; the zone stays on dateFormat
     * afterward, so later setLastLaunchDate calls also format in GMT.
     */
    public void setLastLaunchDateToCurrentTime() {
        Date currentDate = new Date();
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        setAttValue(LAST_LAUNCH_TIME_ATTRIBUTE_NAME, dateFormat.format(currentDate));
    }

    /**
     * Formats with whatever time zone dateFormat currently holds, since this method does not set
     * one itself.
     */
    public void setLastLaunchDate(Date date) {
        setAttValue(LAST_LAUNCH_TIME_ATTRIBUTE_NAME, dateFormat.format(date));
    }

    public void setLastLaunchSource() {
        setAttValue(LAST_LAUNCH_SOURCE_ATTRIBUTE_NAME, LAST_LAUNCH_SOURCE_ATTRIBUTE_VALUE);
    }

    /**
     * Returns true only for the exact, case-sensitive values "ALL" or "FIN"; "NO", a missing
     * attribute or any other text gives false, never null.
     */
    public Boolean isEnableNotification() {
        String attValue = getAttValue(ATT_ENABLE_NOTIFICATION);
        if (VALUE_NOTIF_ALL.equals(attValue) || VALUE_NOTIF_FIN.equals(attValue)) {
            return true;
        }
        return false;
    }

    /**
     * Writes only "ALL" or "NO", so a stored "FIN" becomes "ALL" after
     * setEnableNotification(true).
     */
    public void setEnableNotification(boolean isEnabled) {
        setAttValue(ATT_ENABLE_NOTIFICATION, isEnabled ? VALUE_NOTIF_ALL : VALUE_NOT_NO);
    }

    public void addCreatorApplication() {
        setAttValue(ATT_CREATOR_APPLICATION, APPLICATION_NAME);
    }

    /**
     * Compares the migration attribute to the pending-transition text, ignoring case; a missing
     * attribute gives false.
     */
    public Boolean isPersonMigratedAndNew() {
        String attValue = getAttValue(MYGIFT_ATTRIBUTE_NAME);
        return (attValue != null && attValue.equalsIgnoreCase(MYGIFT_ATTRIBUTE_VALUE_NEW)) ? true : false;
    }

    /**
     * Returns the first preferred email in list order, or null when none is flagged or the list is
     * empty; the other two getPreferred methods work the same way.
     */
    public PersonEmail getPreferredEmail() {
        for (PersonEmail email : emailAddresses) {
            if (email.isPreferred) {
                return email;
            }
        }
        return null;
    }

    public PersonAddress getPreferredAddress() {
        for (PersonAddress address : addresses) {
            if (address.isPreferred) {
                return address;
            }
        }
        return null;
    }

    public PersonPhoneNumber getPreferredPhone() {
        for (PersonPhoneNumber phone : phoneNumbers) {
            if (phone.isPreferred) {
                return phone;
            }
        }
        return null;
    }
}
