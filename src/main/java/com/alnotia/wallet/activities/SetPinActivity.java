/*
 * The IS_PIN_SET extra picks a create or a change view model, and either one is bound to the same
 * layout. Both share two observable PIN strings whose changes recompute the check or cross images
 * and the submit flag. The submit command acts only when that flag is true. Create hands the PIN
 * to CreatePinFinalStepActivity, while change sends a set-PIN API call whose success reaches the
 * view model through apiCallFeedback. Both entries are saved to instance state and restored from
 * it.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.PopupWindow;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.ui.widgets.NumericPin;

import gueei.binding.Command;
import gueei.binding.DependentObservable;
import gueei.binding.observables.StringObservable;

/**
 * Activity where the user creates a new PIN or changes the existing one. The PIN has to be
 * entered twice; creating a PIN continues to a final step, changing it saves it directly.
 */
public class SetPinActivity extends BaseActivity
{

	/**
	 * Bundle keys that keep both entries across activity recreation.
	 */
	public static final String CONFIRMATION_PIN_KEY = "CONFIRMATION_PIN_KEY";

	public static final String NEW_PIN_KEY = "NEW_PIN_KEY";

	private BasePinViewModel vM;
	/**
	 * Looked up after binding; onNewPinSet moves the focus here.
	 */
	private NumericPin confirmationNP;
    /**
     * Intent extra. When true, a successful change shows the message and closes instead of
     * launching the pending intent.
     */
    public static final String DEFAULT_CLOSE_BEHAVIOUR = "DEFAULT_CLOSE_BEHAVIOUR";
    /**
     * Boolean extra read as firstValidation. True selects the create flow, while false or missing
     * selects the change flow.
     */
    public static final String IS_PIN_SET = "firstValidation";

    @Override
    protected void loadFeedbackListeners()
    {
        // Registers the feedback under its "SET_PIN" key.
        apiFeedbackListeners.put(apiCallFeedback.getApiKey(), apiCallFeedback);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		boolean firstValidation = getIntent().getBooleanExtra(IS_PIN_SET, false);

		if (firstValidation)
		{
			vM = new CreatePinViewModel(this);
			setTitle(R.string.create_pin_label);
		}
		else
		{
			vM = new ChangePinViewModel(this);
			setTitle(R.string.change_pin_label);
		}

		setAndBindRootView(R.layout.change_pin, vM);
		confirmationNP = (NumericPin) findViewById(R.id.confirmationNP);

		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		
		// Sets newPin to an empty string, which makes its dependent observables recalculate.
		vM.newPin.set("");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(NEW_PIN_KEY, vM.newPin.get());
		outState.putString(CONFIRMATION_PIN_KEY, vM.confirmationPin.get());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null)
		{
			// Runs after onCreate, so the restored values overwrite the empty newPin set there.
			vM.newPin.set(savedInstanceState.getString(NEW_PIN_KEY));
			vM.confirmationPin.set(savedInstanceState.getString(CONFIRMATION_PIN_KEY));
		}
	}

	private abstract class BasePinViewModel
	{
	
		protected Context mContext;

        public StringObservable newPin = new StringObservable();
		public StringObservable confirmationPin = new StringObservable();
		public StringObservable buttonText = new StringObservable("");
		
		protected abstract void onButtonClicked();

        protected abstract void onSuccess();

        protected abstract int getButtonTextResId();

		public BasePinViewModel(Context context)
		{
			mContext = context;
			// getButtonTextResId is abstract and is called from this constructor, so the subclass
			// version runs before the subclass's own fields are set. Both versions only return a
			// constant.
			buttonText.set(context.getString(getButtonTextResId()));
		}

		/**
		 * On new pin set command: moves the focus to the confirmation field.
		 */
		public Command onNewPinSet = new Command()
		{
			@Override
			public void Invoke(View arg0, Object... arg1)
			{
				confirmationNP.requestFocus();
			}
		};

		public DependentObservable<Bitmap> newPassValImage = new DependentObservable<Bitmap>(Bitmap.class, newPin)
		{
			@Override
			public Bitmap calculateValue(Object... paramVarArgs) throws Exception
			{
				String newPinValue = newPin.get();

				// An image appears only once four or more characters are entered. "123" shows
				// none, "1234" shows the check, and "12345" shows the cross.
				if (newPinValue != null && newPinValue.length() >= 4)
				{
					return BitmapFactory.decodeResource(mContext.getResources(),
							newPinValue.length() == 4 ? R.drawable.check : R.drawable.x);
				}

				return null;
			}
		};

		public DependentObservable<Bitmap> confPassValImage = new DependentObservable<Bitmap>(Bitmap.class,
				confirmationPin)
		{
			@Override
			public Bitmap calculateValue(Object... paramVarArgs) throws Exception
			{
				String confPinValue = confirmationPin.get();
				String newPinValue = newPin.get();
				// The check needs exactly four characters equal to newPin. For example, new "1234"
				// with confirmation "1243" shows the cross.
				if (confPinValue != null && confPinValue.length() >= 4)
				{
					return BitmapFactory.decodeResource(
							mContext.getResources(),
							(confPinValue.length() == 4 && confPinValue.compareTo(newPinValue) == 0) ? R.drawable.check
									: R.drawable.x);
				}

				return null;
			}
		};

		public DependentObservable<Boolean> isSubmitValid = new DependentObservable<Boolean>(Boolean.class, newPin,
				confirmationPin)
		{
			@Override
			public Boolean calculateValue(Object... paramVarArgs) throws Exception
			{
				String newPinValue = newPin.get();
				String confirmationPinValue = confirmationPin.get();

				if (newPinValue != null && confirmationPinValue != null)
				{
					// True only for a four-character new PIN equal to the confirmation:
					// "1234"/"1234" gives true, and "12345"/"12345" gives false.
					if (newPinValue.length() == 4 && newPinValue.compareTo(confirmationPinValue) == 0)
					{
						return true;
					}
				}

				return false;
			}
		};

		public Command nextCommand = new Command()
		{
			/**
			 * Submits the PIN when both entries are valid
			 */
			@Override
			public void Invoke(View view, Object... args)
			{
				// The flag is checked here, so the editor action, which calls this command, cannot
				// submit an invalid PIN.
				if (isSubmitValid.get())
				{
					onButtonClicked();
				}
			}
		};

        /**
         * The editor action command submits like the next command
         */
        public Command onEditorActionCommand = new Command()
        {
            @Override
            public void Invoke(View arg0, Object... arg1)
            {
                // Only the view is passed on; the editor action's arguments are dropped.
                nextCommand.Invoke(arg0);
            }
        };
    }

	private class CreatePinViewModel extends BasePinViewModel{

    	public CreatePinViewModel(Context context)
		{
			super(context);
		}

		@Override
		public void onButtonClicked()
		{
			Intent i = new Intent(mContext, CreatePinFinalStepActivity.class);
			// The new PIN goes to the final step under "pin"; the create flow makes no API call of
			// its own.
			i.putExtra("pin", newPin.get());

            Bundle extras = SetPinActivity.this.getIntent().getExtras();
            // The card extra is copied only when the launching intent has one.
            if (extras!=null && extras.get("EXTRA_CARD") != null) {
                Card quoteCard = (Card) SetPinActivity.this.getIntent().getExtras().get("EXTRA_CARD");
                i.putExtra("EXTRA_CARD", quoteCard);
            }
			// INTENT_COMMAND is passed on as it is, and may be null.
			i.putExtra("INTENT_COMMAND", (Parcelable) SetPinActivity.this.getIntent().getParcelableExtra("INTENT_COMMAND"));
			mContext.startActivity(i);
			finish();
		}

		/**
		 * Empty because the create flow starts no API call that could report success.
		 */
		@Override
		protected void onSuccess()
		{}

		@Override
		protected int getButtonTextResId()
		{
			return R.string.next;
		}
		
		
    }
    
    
    private class ChangePinViewModel extends BasePinViewModel{

    	public ChangePinViewModel(Context context)
		{
			super(context);
		}

		@Override
		public void onButtonClicked()
		{
			// Built from newPin, which isSubmitValid has already matched against confirmationPin.
			ApiCall<?> apiCall = getApiCallFactory().getSetPinCall(newPin.get());
            ApiCallManager.getManager().execute(mContext, apiCall, apiCallFeedback);
		}

		@Override
		protected void onSuccess()
		{
            // With DEFAULT_CLOSE_BEHAVIOUR set, the screen shows the message and closes.
            // Otherwise, closing waits until the message is dismissed.
            if (getIntent().getBooleanExtra(DEFAULT_CLOSE_BEHAVIOUR, false)) {
                showMessageAndClose(R.string.change_pin_success_message);
            }
            else {
                showMessage(R.string.change_pin_success_message, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss()
                    {
                        // launch the pending intent, if any
                        final Parcelable intentObject = getIntent().getParcelableExtra("INTENT_COMMAND");
                        if (intentObject != null) {
                            // The extra is cast to Intent, so INTENT_COMMAND must hold an Intent
                            // when present.
                            mContext.startActivity((Intent) intentObject);
                        }

                        finish();
                    }
                });
            }

		}

		@Override
		protected int getButtonTextResId()
		{
			return R.string.save;
		}
		
    }
    
	/**
	 * Receives the result of the SET_PIN call, which only ChangePinViewModel starts. On success it
	 * hides the loading dialog and hands control to the current view model.
	 */
	private SimpleApiCallFeedback apiCallFeedback = new SimpleApiCallFeedback()
    {

        @Override
        protected void onSuccess(Bundle feedbackData) {
            dismissLoadingDialog();
            vM.onSuccess();
        }

        @Override
        public String getApiKey()
        {
            return "SET_PIN";
        }

        @Override
        public boolean isApiCallBackgroundService() {
            return false;
        }
    };

}
