/*
 * Shows a security question fetched from the server, sends the user's answer for validation, and
 * on success moves to SetPinActivity. onCreate binds the view model and then starts the question
 * fetch. getSecurityQuestionsFeedback fills the question, and nextCommand sends the question and
 * answer, with validateQuestionCallFeedback handling the reply. loadFeedbackListeners registers
 * both feedbacks under their keys.
 */
package com.alnotia.wallet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;

import gueei.binding.Command;
import gueei.binding.observables.StringObservable;

public class ValidateSecurityQuestionActivity extends BaseActivity {

	private ValidateSecurityQuestionViewModel viewModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewModel = new ValidateSecurityQuestionViewModel();
		setAndBindRootView(R.layout.validate_security_question, viewModel);
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);		

		// The fetch starts only after viewModel is bound, because its success handler writes into
		// viewModel.question.
		ApiCall<?> getSecurityQuestions = getApiCallFactory()
				.getGWSecurityQuestionsCall();
		ApiCallManager.getManager().execute(this, getSecurityQuestions,
				getSecurityQuestionsFeedback);

	}

	private SimpleApiCallFeedback getSecurityQuestionsFeedback = new SimpleApiCallFeedback() {

		@Override
		public String getApiKey() {
			return "APP_GET_SECURITY_QUESTIONS";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}

		@Override
		protected void onSuccess(Bundle bundle) {
			super.onSuccess(bundle);
			// The result entity is read as a String array. Only the first question is shown, and
			// an empty array shows the generic error message instead.
			String[] questions = (String[]) bundle
					.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
			if (questions.length > 0) {
				viewModel.question.set(questions[0]);
			} else {
				showMessage(R.string.unhandled_error_message);
			}
		}
	};

	private SimpleApiCallFeedback validateQuestionCallFeedback = new SimpleApiCallFeedback() {

		@Override
		protected void onSuccess(Bundle bundle) {
			super.onSuccess(bundle);
			Intent intent = new Intent(ValidateSecurityQuestionActivity.this,
					SetPinActivity.class);
			// Passes on the INTENT_COMMAND this activity was started with, unchanged, so it
			// travels on to SetPinActivity. finish then drops this screen from the back stack.
			intent.putExtra("INTENT_COMMAND",
					(Parcelable) getIntent().getParcelableExtra(
							"INTENT_COMMAND"));
			startActivity(intent);
			finish();
		}

		@Override
		public String getApiKey() {
			return "VALIDATE_QUESTION";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};

	@Override
	protected void loadFeedbackListeners() {
		// Each feedback is stored under its own getApiKey value, so both call results can reach
		// their handlers.
		apiFeedbackListeners.put(getSecurityQuestionsFeedback.getApiKey(),
				getSecurityQuestionsFeedback);
		apiFeedbackListeners.put(validateQuestionCallFeedback.getApiKey(),
				validateQuestionCallFeedback);

	}

	private class ValidateSecurityQuestionViewModel {

		public StringObservable question = new StringObservable("");
		public StringObservable answer = new StringObservable("");

		public Command nextCommand = new Command() {

			@Override
			public void Invoke(View arg0, Object... arg1) {
				// Sends the question text exactly as displayed, together with the typed answer.
				ApiCall<?> validateSecurityQuestionCall = getApiCallFactory()
						.getSecurityQuestionValidationCall(question.get(),
								answer.get());
				ApiCallManager.getManager().execute(
						ValidateSecurityQuestionActivity.this,
						validateSecurityQuestionCall,
						validateQuestionCallFeedback);
			}
		};

	}
}
