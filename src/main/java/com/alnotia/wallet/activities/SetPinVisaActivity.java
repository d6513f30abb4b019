/*
 * Collects a new four-digit PIN twice through a data-bound view model and submits it for the card
 * passed in the launching intent. The view model's observables drive check or cross images and a
 * submit-validity flag, and the next command proceeds only when both entries match at length four.
 * If a token came with the intent, the PIN is set directly. Otherwise the card is first
 * authenticated with its number, registered postal code and phone digits, and the token from that
 * response is used for the set-PIN call. Results arrive through feedback objects registered by API
 * key, and a success message then closes the screen.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.rest.bliss.dao.BlissXMLResponse;
import com.alnotia.wallet.api.rest.bliss.dao.CardAuthResponse;
import com.alnotia.wallet.ui.widgets.NumericPin;

import gueei.binding.Command;
import gueei.binding.DependentObservable;
import gueei.binding.observables.StringObservable;

import java.util.HashMap;
import java.util.Map;

public class SetPinVisaActivity extends BaseBlissActivity {

    /**
     * Bundle keys under which onSaveInstanceState stores both PIN entries, so
     * onRestoreInstanceState can refill them after the activity is recreated.
     */
    public static final String NEW_PIN_KEY = "NEW_PIN_KEY";
    public static final String CONFIRMATION_PIN_KEY = "CONFIRMATION_PIN_KEY";
    public static final String IS_PIN_SET = "firstValidation";
    /**
     * Extra key that SettingsActivity sets to true on the intent command it builds for changing
     * the PIN.
     */
    public static final String DEFAULT_CLOSE_BEHAVIOUR = "DEFAULT_CLOSE_BEHAVIOUR";

    /**
     * Read from the EXTRA_CARD intent extra in onCreate. Its number, registered zip and phone
     * digits feed the auth request, and its last digits go into the success message.
     */
    private Card card;

    /**
     * Bound to the set_pin_visa layout. Subclasses supply the button label and the action for the
     * next step. Each derived observable recomputes when any observable passed to its constructor
     * changes.
     */
    private abstract class BasePinViewModel {

        protected Context mContext;
        public StringObservable newPin = new StringObservable();
        public StringObservable confirmationPin = new StringObservable();
        public StringObservable buttonText = new StringObservable("");

        /**
         * Moves focus to the confirmation field once the first PIN is entered. It relies on
         * confirmationNP having been looked up in onCreate.
         */
        public Command onNewPinSet = new Command() {
            @Override
            public void Invoke(View v, Object... args) {
                confirmationNP.requestFocus();
            }
        };

        /**
         * Yields no image until at least four characters are entered, then a check for exactly
         * four and a cross for more. For example, "123" gives null, "1234" gives a check and
         * "12345" gives a cross.
         */
        public DependentObservable<Bitmap> newPassValImage = new DependentObservable<Bitmap>(Bitmap.class, newPin) {
            @Override
            public Bitmap calculateValue(Object... args) throws Exception {

                Bitmap b = null;
                String p = newPin.get();

                if (p != null && p.length() >= 4) {
                    b = BitmapFactory.decodeResource(mContext.getResources(), p.length() == 4 ? R.drawable.check : R.drawable.x);
                }

                return b;
            }
        };

        /**
         * Recomputes only when confirmationPin changes, but compares against the current newPin.
         * "1234" against "1234" gives a check, while "1235" or "12345" gives a cross.
         */
        public DependentObservable<Bitmap> confPassValImage = new DependentObservable<Bitmap>(Bitmap.class, confirmationPin) {
            @Override
            public Bitmap calculateValue(Object... args) throws Exception {

                Bitmap b = null;
                String p = confirmationPin.get();
                String fp = newPin.get();

                if (p != null && p.length() >= 4) {
                    b = BitmapFactory.decodeResource(mContext.getResources(), (p.length() == 4) && p.compareTo(fp) == 0 ? R.drawable.check : R.drawable.x);
                }

                return b;
            }
        };

        /**
         * True only when both entries are non-null, the first is exactly four characters and the
         * two are equal. "1234"/"1234" passes; "123"/"123" fails the length test.
         */
        public DependentObservable<Boolean> isSubmitValid = new DependentObservable<Boolean>(Boolean.class, newPin, confirmationPin) {
            @Override
            public Boolean calculateValue(Object... args) throws Exception {

                String fp = newPin.get();
                String sp = confirmationPin.get();

                return (fp != null && sp != null) && (fp.length() == 4) && (fp.compareTo(sp) == 0) ? true : false;
            }
        };

        /**
         * Guards the subclass action, so a tap with a short or mismatched PIN does nothing.
         */
        public Command nextCommand = new Command() {
            @Override
            public void Invoke(View v, Object... args) {
                if (isSubmitValid.get()) {
                    BasePinViewModel.this.onButtonClicked();
                }
            }
        };

        /**
         * Lets the keyboard's editor action submit through the same guard as the button.
         */
        public Command onEditorActionCommand = new Command() {
            @Override
            public void Invoke(View v, Object... args) {
                nextCommand.Invoke(v);
            }
        };

        /**
         * getButtonTextResId is called during super construction, so an override must not depend
         * on subclass fields already being set.
         */
        public BasePinViewModel(Context context) {
            mContext = context;

            buttonText.set(context.getString(this.getButtonTextResId()));

        }

        protected abstract int getButtonTextResId();

        protected abstract void onButtonClicked();

        protected abstract void onSuccess();

    }

    /**
     * Labels the button "next". A click sets the PIN when a token is already held, or
     * authenticates the card first.
     */
    private class CreatePinViewModel extends BasePinViewModel {

        public CreatePinViewModel(Context context) {
            super(context);
        }

        @Override
        protected int getButtonTextResId() {
            return R.string.next;
        }

        @Override
        public void onButtonClicked() {
            // Without a security token the card has to be authenticated first
            if(token!=null)
                setPinForVisaGiftCard();
            else authenticateAccountWithCardNumber();
        }

        @Override
        protected void onSuccess() {

        }
    }

    /**
     * On a successful auth response, stores profileId and the token and immediately issues the
     * set-PIN call. The loading dialog is dismissed whether or not the response succeeded. The
     * same result entity is cast to BlissXMLResponse and then to CardAuthResponse, so on success
     * it must be a CardAuthResponse.
     */
    private SimpleApiCallFeedback getBLISSAuthenticateAccountWithCardNumberFeedback = new SimpleApiCallFeedback() {

        @Override
        protected void onSuccess(Bundle extras) {
            BlissXMLResponse entity1 = (BlissXMLResponse) extras.get(ApiCallService.EXTRA_RESULT_ENTITY);
            if (entity1.isSuccess()) {
                CardAuthResponse entity = (CardAuthResponse) extras.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
                profileId = entity.profileId;
                token = entity.securityToken;
                setPinForVisaGiftCard();
            }
            dismissLoadingDialog();
        }

        @Override
        public String getApiKey() {
            return "BLISS_AUTH_CARD";
        }

        @Override
        public boolean isApiCallBackgroundService() {
            return false;
        }
    };

    /**
     * Dismisses the loading dialog before anything else. On success it shows a message ending in
     * the card's last digits, and it goes back only when the user dismisses that message.
     */
    private SimpleApiCallFeedback getBLISSSetPinVisaFeedback = new SimpleApiCallFeedback() {
        @Override
        protected void onSuccess(Bundle extras) {
            BlissXMLResponse entity = (BlissXMLResponse) extras.get(ApiCallService.EXTRA_RESULT_ENTITY);
            dismissLoadingDialog();
            if (entity.isSuccess()) {
                String message = getString(R.string.set_pin_success_message)+  " " + card.lastDigits;
                showMessage(message, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        onGWBackPressed();
                    }
                });
            }
        }

        @Override
        public String getApiKey() {
            return "BLISS_SET_PIN_VISA";
        }

        @Override
        public boolean isApiCallBackgroundService() {
            return false;
        }
    };

    private BasePinViewModel vM;
    private NumericPin confirmationNP;

    /**
     * Registers both feedbacks under their own API keys, so the auth and set-PIN results reach the
     * matching handler.
     */
    @Override
    protected void loadFeedbackListeners() {
        apiFeedbackListeners.put(getBLISSAuthenticateAccountWithCardNumberFeedback.getApiKey(),
                getBLISSAuthenticateAccountWithCardNumberFeedback);
        apiFeedbackListeners.put(getBLISSSetPinVisaFeedback.getApiKey(), getBLISSSetPinVisaFeedback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is created before setAndBindRootView, which binds the layout to it.
        vM = new CreatePinViewModel(this);
        // getExtras() is used without a null check, so the launching intent must carry extras. A
        // missing EXTRA_PROFILE_TOKEN leaves token null, which sends the first valid submit
        // through card authentication.
        token = getIntent().getExtras().getString("EXTRA_PROFILE_TOKEN");
        card = (Card) getIntent().getSerializableExtra("EXTRA_CARD");
        setTitle(R.string.set_pin_header_label);
        this.setAndBindRootView(R.layout.set_pin_visa, vM);
        // Looked up after the layout is bound, so the view exists; onNewPinSet requests focus on
        // it.
        confirmationNP = (NumericPin) findViewById(R.id.confirmationNP);

        getActionBarHelper().setDisplayHomeAsUpEnabled(true);
        // Starts newPin as an empty string, so it is non-null before any confirmation entry is
        // compared against it.
        vM.newPin.set("");
    }

    /**
     * Saves both raw PIN strings under the keys above.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(NEW_PIN_KEY, vM.newPin.get());
        outState.putString(CONFIRMATION_PIN_KEY, vM.confirmationPin.get());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {

            // Setting the values through the observables recomputes the images and the submit flag
            // from the restored PINs.
            vM.newPin.set(savedInstanceState.getString(NEW_PIN_KEY));
            vM.confirmationPin.set(savedInstanceState.getString(CONFIRMATION_PIN_KEY));

        }

    }

    /**
     * Sends the card number, registered postal code and phone last four as auth attributes. The
     * result is handled by getBLISSAuthenticateAccountWithCardNumberFeedback, which then sets the
     * PIN.
     */
    private void authenticateAccountWithCardNumber(){
        Map<String,String>authAtts = new HashMap<String,String>();
        authAtts.put("card.number",card.cardNumber);
        authAtts.put("card.profile.address.postalcode",card.registeredZip());
        authAtts.put("card.profile.phonelastfour",card.getBlissLast4Phone());
        ApiCall<?> apiCall = getApiCallFactory().getblissAuthenticateAccountWithCardNumber(authAtts);
        ApiCallManager.getManager().execute(this, apiCall, getBLISSAuthenticateAccountWithCardNumberFeedback);
    }

    /**
     * Sends the first PIN entry under card.pin with the current token. It is reached either
     * directly from the view model or after authentication has supplied the token.
     */
    private void setPinForVisaGiftCard() {
        Map<String,String> params = new HashMap<String, String>();
        params.put("card.pin",vM.newPin.get());
        ApiCall<?> apiCall = getApiCallFactory().getBlissSetPinVisa(params,token);
        ApiCallManager.getManager().execute(this, apiCall, getBLISSSetPinVisaFeedback);
    }

    @Override
    protected void onGWBackPressed() {
        super.onGWBackPressed();
    }
}
