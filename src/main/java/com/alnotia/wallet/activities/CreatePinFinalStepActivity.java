/*
 * Collects a security question, its answer and a ten-digit phone number to finish creating the PIN
 * passed in by the previous screen, then sends all four in one create-PIN request. onCreate reads
 * the PIN and an optional follow-up intent from the starting intent, fills the question list and
 * binds ViewModel to the layout. The spinner keeps ViewModel.question in step with the selection.
 * On success the feedback stores the validation time, starts the follow-up intent if there is one,
 * and closes this screen.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.ui.widgets.FieldValidationObservable;
import com.alnotia.wallet.ui.widgets.SubmitValidationObservable;
import com.alnotia.wallet.ui.widgets.ValidationColor;
import com.alnotia.wallet.ui.widgets.ValidationDrawable;
import com.alnotia.wallet.ui.widgets.ValidationString;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.validators.RegexValidator;

import gueei.binding.Command;
import gueei.binding.observables.StringObservable;

import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.Spinner;

public class CreatePinFinalStepActivity extends BaseActivity {

	public static final String PIN = "pin";

	private ViewModel viewModel;
	private Spinner questionsSpinner;
	private Intent intentCommand;

	private SimpleApiCallFeedback apiCallFeedback = new SimpleApiCallFeedback() {

		@Override
		public String getApiKey() {
			return "CREATE_PIN";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}

		@Override
		protected void onSuccess(Bundle feedbackData) {
			dismissLoadingDialog();

			// Stores the current time in milliseconds as the PIN validation time.
			BHNStorage.storeValidationPinTime(CreatePinFinalStepActivity.this,
					System.currentTimeMillis());

			// Without a follow-up intent the screen only closes. When the starting intent carried
			// EXTRA_CARD, the new PIN and that card are forwarded so the next screen can continue
			// with both. FLAG_ACTIVITY_CLEAR_TOP removes the screens above an existing instance of
			// the target.
			if (intentCommand != null) {
				Bundle extras = getIntent().getExtras();
				if (extras != null && extras.get("EXTRA_CARD") != null) {
					Card quoteCard = (Card) getIntent().getExtras().get(
							"EXTRA_CARD");
					intentCommand.putExtra("VALID_GW_PIN", viewModel.pin);
					intentCommand.putExtra("EXTRA_CARD", quoteCard);
				}
				intentCommand.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentCommand);
			}
			finish();

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras is dereferenced directly, so the starting intent must carry extras.
		// INTENT_COMMAND itself may be absent, which leaves intentCommand null.
		intentCommand = getIntent().getExtras()
				.getParcelable("INTENT_COMMAND");
		String pin = getIntent().getStringExtra(PIN);

		viewModel = new ViewModel(this, pin);

		// Populating the questions:
		String[] questions = getResources().getStringArray(
				R.array.security_challenges);

		for (String question : questions) {
			viewModel.questionsAdapter.add(question);
		}

		// Defaults to the first question so a request has one even if no selection event arrives.
		// This requires security_challenges to be non-empty, because getItem(0) on an empty
		// adapter throws.
		viewModel.question = viewModel.questionsAdapter.getItem(0);

		setAndBindRootView(R.layout.create_pin_final_step, viewModel);
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);

		questionsSpinner = (Spinner) findViewById(R.id.questionsSpinner);
		questionsSpinner.setAdapter(viewModel.questionsAdapter);

		questionsSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// question is a plain String, so it is copied by hand from the adapter
						// item at the chosen position.
						viewModel.question = viewModel.questionsAdapter
								.getItem(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	@Override
	protected void loadFeedbackListeners() {
		apiFeedbackListeners.put(apiCallFeedback.getApiKey(), apiCallFeedback);
	}

	private class ViewModel {

		/**
		 * The answer must contain at least one character.
		 */
		@RegexValidator(Pattern = "^.+$")
		public StringObservable answer = new StringObservable("");
		public FieldValidationObservable answerState = new FieldValidationObservable(
				this, "answer", answer, answer);

		/**
		 * The phone number must be exactly ten digits: 5551234567 passes, while 555-123-4567
		 * fails.
		 */
		@RegexValidator(ErrorMessagRes = R.string.profile_invalid_phone, Pattern = "^[0-9]{10}$")
		public StringObservable phoneNumber = new StringObservable("");
		public FieldValidationObservable phoneValidationState = new FieldValidationObservable(
				this, "phoneNumber", phoneNumber, phoneNumber);

		public String question;
		private Context context;
		public SubmitValidationObservable isSubmitValid;
		public ArrayAdapter<String> questionsAdapter;

		public ValidationString phoneMessageText;
		public ValidationColor phoneMessageColor;
		public ValidationDrawable phoneValIcon;

		private String pin;

		public ViewModel(Context context, String pin) {
			this.context = context;
			this.pin = pin;
			isSubmitValid = new SubmitValidationObservable(answerState, phoneValidationState);
			questionsAdapter = new ArrayAdapter<String>(context,
					R.layout.multi_line_dropdown_item,
					R.id.cardBlockedTextView);

			phoneMessageText = new ValidationString(context, phoneValidationState);
			phoneMessageColor = new ValidationColor(phoneValidationState);
			phoneValIcon = new ValidationDrawable(context, phoneValidationState);
		}

		public Command nextCommand = new Command() {
			@Override
			public void Invoke(View arg0, Object... arg1) {
				// Nothing is sent while validation fails. Otherwise the PIN, the chosen question,
				// the answer and the phone number go out in one call whose reply reaches
				// apiCallFeedback.
				if (isSubmitValid.get()) {
					ApiCall<?> apiCall = getApiCallFactory().getCreatePinCall(
							pin, question, answer.get(), phoneNumber.get());
					ApiCallManager.getManager().execute(context, apiCall,
							apiCallFeedback);
				}
			}
		};

		public Command onEditorActionCommand = new Command() {

			@Override
			public void Invoke(View view, Object... params) {
				// Sends the form along the same path as nextCommand and ignores params.
				nextCommand.Invoke(view);
			}

		};
	}

}
