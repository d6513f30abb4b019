/*
 * Settings screen whose bound view model opens the PIN, security question, password, login method
 * and forgot-PIN screens, and holds display flags and an email-notification toggle. On create, and
 * again on restart, it requests whether a PIN is set. That response sets the PIN and user-type
 * flags and then chains a request for the person record. The person record, from either that read
 * or a profile update, drives the notification checkbox. Toggling the checkbox flips it, writes
 * the value into the person and sends an update.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.person.Person;
import com.alnotia.wallet.util.BHNStorage;

import gueei.binding.Command;
import gueei.binding.observables.BooleanObservable;

public class SettingsActivity extends BaseActivity {

    /**
     * Last person returned by the read or update call. It stays null until a read succeeds, and
     * while it is null the notification toggle and setEmailNotification do nothing.
     */
    private SettingsViewModel vm;
    private Person person;

    /**
     * Second step of the load chain: stores the person that was read and syncs the notification
     * checkbox from it.
     */
    private SimpleApiCallFeedback getPersonCallFeedback = new SimpleApiCallFeedback() {

        @Override
        protected void onSuccess(Bundle extras) {
            super.onSuccess(extras);
            person = (Person) extras.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);

            setEmailNotification();
        }

        @Override
        public String getApiKey() {
            return "READ_PERSON";
        }

        @Override
        public boolean isApiCallBackgroundService() {
            return false;
        }
    };

    /**
     * First step of the load chain. It sets hasPinSet from the result and isBHNUser from the
     * stored token, then requests the person record.
     */
    private SimpleApiCallFeedback getPinCallFeedback = new SimpleApiCallFeedback() {
        @Override
        protected void onSuccess(Bundle extras) {

            Boolean pinSet = (Boolean) extras.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);

            // isBHNUser becomes true only when the stored token equals the string "INVALID". Any
            // other value, including null, makes it false.
            if(!"INVALID".equals(BHNStorage.getFacebookToken(SettingsActivity.this))){
                vm.isBHNUser.set(false);


            }else {
                vm.isBHNUser.set(true);
            }

            vm.hasPinSet.set(pinSet);

            ApiCall<?> getPersonApiCall = getApiCallFactory().getGetPersonCall();
            ApiCallManager.getManager().execute(SettingsActivity.this, getPersonApiCall, getPersonCallFeedback);
        }

        // Error code 0 shows a network error and closes the screen. Every other code falls through
        // to the inherited handling.
        @Override
        protected void handleError(int errorCode, String errorId, Bundle feedbackData) {
            switch (errorCode){
                case 0:{
                    showNetworkErrorAndClose();
                    break;
                }
                default:{
                    super.handleError(errorCode, errorId, feedbackData);
                    break;
                }
            }
        }

        @Override
        public String getApiKey() {
            return "APP_GET_PIN";
        }

        @Override
        public boolean isApiCallBackgroundService() {
            return false;
        }
    };

    /**
     * Replaces person with the update response, so the checkbox reflects the saved value rather
     * than the local flip.
     */
    private SimpleApiCallFeedback updateProfileCallFeedback = new SimpleApiCallFeedback() {
        @Override
        protected void onSuccess(Bundle extras) {
            super.onSuccess(extras);

            person = (Person) extras.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
            setEmailNotification();

        }

        @Override
        public String getApiKey() {
            return "PUT_PERSON";
        }

        @Override
        public boolean isApiCallBackgroundService() {
            return false;
        }
    };

    @Override
    protected void loadFeedbackListeners() {
        apiFeedbackListeners.put(getPersonCallFeedback.getApiKey(), getPersonCallFeedback);
        apiFeedbackListeners.put(updateProfileCallFeedback.getApiKey(), updateProfileCallFeedback);
        apiFeedbackListeners.put(getPinCallFeedback.getApiKey(), getPinCallFeedback);
    }

    private class SettingsViewModel {

        private Context mContext;

        public SettingsViewModel(Context context) {
            mContext = context;
        }

        public BooleanObservable isBHNUser = new BooleanObservable(true);
        /**
         * Opens ValidatePinActivity without its lock and hands it, as INTENT_COMMAND, a SET_PIN
         * action intent carrying DEFAULT_CLOSE_BEHAVIOUR set to true.
         */
        public Command changePinCommand = new Command() {
            @Override
            public void Invoke(View v, Object... args) {

                Intent intent = new Intent(SettingsActivity.this, ValidatePinActivity.class);
                Intent intentCommand = new Intent("com.alnotia.wallet.SET_PIN");
                intentCommand.putExtra(SetPinVisaActivity.DEFAULT_CLOSE_BEHAVIOUR, true);
                intent.putExtra("EXTRA_SHOW_LOCK", false);
                intent.putExtra("INTENT_COMMAND", intentCommand);

                startActivity(intent);
            }
        };

        /**
         * Follows the same validation route as changePinCommand, but with a security-question
         * action and no close-behaviour extra.
         */
        public Command changeQuestionCommand = new Command() {
            @Override
            public void Invoke(View v, Object... args) {
                Intent intent = new Intent(SettingsActivity.this, ValidatePinActivity.class);
                Intent intentCommand = new Intent("com.alnotia.wallet.CHANGE_SECURITY_QUESTION");
                intent.putExtra("EXTRA_SHOW_LOCK", false);
                intent.putExtra("INTENT_COMMAND", intentCommand);
                startActivity(intent);
            }
        };

        public Command changePasswordCommand = new Command() {

            @Override
            public void Invoke(View arg0, Object... arg1) {
                Intent intent = new Intent(SettingsActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        };

        public Command switchAccountCommand = new Command() {
            @Override
            public void Invoke(View v, Object... args) {

                Intent intent = new Intent(SettingsActivity.this, ChangeLogInMethodActivity.class);
                startActivity(intent);


            }
        };

        public Command forgotPinCommand = new Command() {
            @Override
            public void Invoke(View v, Object... args) {
                Intent intent = new Intent(mContext, ValidateSecurityQuestionActivity.class);
                startActivity(intent);
            }
        };

        public Command setPinCommand = new Command() {
            @Override
            public void Invoke(View v, Object... args) {
                createPin(null);
            }
        };


        public EmailSubscription emailSubscription = new EmailSubscription();

        public BooleanObservable hasPinSet = new BooleanObservable(false);

        /**
         * isChecked is set only from the person record or by the toggle command below.
         */
        private class EmailSubscription {

            public BooleanObservable isChecked = new BooleanObservable();
            /**
             * Flips isChecked from its own stored value rather than reading the view, then copies
             * the new value into the person details and sends an update. The update response later
             * resets isChecked from the saved person.
             */
            public Command onCheckedChangeCommand = new Command() {

                @Override
                public void Invoke(View v, Object... args) {

                    if( person != null ){
                        isChecked.set(!isChecked.get());
                        person.details.setEnableNotification(isChecked.get());
                        ApiCall<?> apiCall = getApiCallFactory().getUpdatePersonCall(person);
                        ApiCallManager.getManager().execute(SettingsActivity.this, apiCall, updateProfileCallFeedback);
                    }

                }
            };
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vm = new SettingsViewModel(this);

        setAndBindRootView(R.layout.settings, vm);
        getActionBarHelper().setDisplayHomeAsUpEnabled(true);

        // This call starts the chain that ends with loading the person.
        ApiCall<?> getPinCall = getApiCallFactory().getGetGWPinCall();

        ApiCallManager.getManager().execute(this, getPinCall, getPinCallFeedback);
    }

    /**
     * Repeats the get-PIN request when the activity restarts, so the flags and checkbox are
     * refreshed after a screen launched by one of the commands closes.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        ApiCall<?> getPinCall = getApiCallFactory().getGetGWPinCall();

        ApiCallManager.getManager().execute(this, getPinCall, getPinCallFeedback);
    }

    /**
     * Leaves the checkbox unchanged while person is null.
     */
    protected void setEmailNotification(){
        if( person != null ){
            vm.emailSubscription.isChecked.set(person.details.isEnableNotification());
        }
    }

}
