/*
 * Adds password bookkeeping to a login account's detail attributes. Reset token, its expiry, last
 * change time and the app that made the change are stored as string attributes through setAttValue
 * and read back through getAttValue, keyed by the constants below. Dates go through the inherited
 * dateFormat. The two check methods combine these reads with BHNStorage.getLastUseTime.
 */
package com.alnotia.wallet.api.gson.security;

import android.content.Context;

import com.alnotia.wallet.api.gson.GsonDetailEntity;
import com.alnotia.wallet.util.BHNStorage;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LoginAccountDetails extends GsonDetailEntity {

    private static final long serialVersionUID = -2578621668954488679L;
    /**
     * Attribute keys for the stored password values; changing a key means existing stored
     * attributes are no longer found.
     */
    private static String PASSWORD_RESET_TOKEN_EXPIRITY = "passwordResetTokenExpiry";
    private static String PASSWORD_RESET_TOKEN = "passwordResetToken";
    private static String PASSWORD_CHANGED_TIME = "lastpasswordchangedate";
    private static String PASSWORD_CHANGED_SOURCE = "lastpasswordchangeapp";

    /**
     * Values for the change-source attribute; only the Android value is written here, the iPhone
     * and web values are only compared against.
     */
    private static String PASSWORD_CHANGED_ANDROID_APP = "gowalletandroid";
    private static String PASSWORD_CHANGED_IPHONE_APP = "gowalletiphone";
    private static String PASSWORD_CHANGED_WEB_APP = "gowalletweb";
    public int challengeFailures;
    public List<SecurityChallenge> challenges;
    public String createdTimestamp;
    public String creatorId;
    String notes;
    public int passwordFailures;
    public int pinFailures;
    public String updatedTimestamp;
    public String updaterId;

    public LoginAccountDetails() {
    }

    /**
     * Formats in whatever zone dateFormat currently has; unlike the change-date setters, no GMT
     * zone is set here.
     */
    public void setResetTokenExpiry(Date tokenExpirity) {
        setAttValue(PASSWORD_RESET_TOKEN_EXPIRITY, dateFormat.format(tokenExpirity));
    }

    public void setResetToken(String token) {
        setAttValue(PASSWORD_RESET_TOKEN, token);
    }

    public String getStringPasswordChangeDate() {

        return getAttValue(PASSWORD_CHANGED_TIME);
    }

    /**
     * Null when there is no stored text or it fails to parse with dateFormat.
     */
    public Date getDatePasswordChangeDate() {

        Date date = null;
        String text = getAttValue(PASSWORD_CHANGED_TIME);
        try {
            // Parsing uses dateFormat's current zone, which is GMT once either change-date setter
            // has run on this formatter.
            date = text == null ? null : dateFormat.parse(text);

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return date;
    }

    public String getPasswordChangeSource() {
        return getAttValue(PASSWORD_CHANGED_SOURCE);
    }

    public void setPasswordChangeDate(Date changedDate) {
        // The zone is set before formatting so the stored text is in GMT; the setting stays on
        // dateFormat for later calls.
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        setAttValue(PASSWORD_CHANGED_TIME, dateFormat.format(changedDate));

    }

    public void setPasswordChangeDateToCurrentTime() {
        Date currentTime = new Date();
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        setAttValue(PASSWORD_CHANGED_TIME, dateFormat.format(currentTime));

    }

    /**
     * Always records the Android value, so passwordHasChangedOnOtherApp returns false after this
     * call.
     */
    public void setPasswordChangeSource() {

        setAttValue(PASSWORD_CHANGED_SOURCE, PASSWORD_CHANGED_ANDROID_APP);
    }

    /**
     * True only for the iPhone or web value; a null source, the Android value or any other text
     * gives false.
     */
    public boolean passwordHasChangedOnOtherApp() {
        boolean isPwChanged=false;
        String passwordChangedSource = getPasswordChangeSource();
        if (passwordChangedSource != null) {
            if (passwordChangedSource.equals(PASSWORD_CHANGED_IPHONE_APP) || passwordChangedSource.equals(PASSWORD_CHANGED_WEB_APP)) {
                isPwChanged=true;
            }
        }

            return isPwChanged;
        }




    /**
     * True when the stored change time is after BHNStorage.getLastUseTime. False when there is no
     * change date or it does not parse.
     */
    public boolean passwordHasChangedSinceLogin(Context context){
        Date changeDate = getDatePasswordChangeDate();
        // Compares epoch milliseconds, e.g. last use 1000 and change time 2000 gives true; equal
        // times give false.
        return changeDate != null && BHNStorage.getLastUseTime(context) < changeDate.getTime();
    }



}
