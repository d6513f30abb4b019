/*
 * Lets the user pick a security question from the security_challenges string array, give an
 * answer, and send both through ApiCallManager. onCreate fills the view model's adapter and
 * selects the first question. It then binds the layout and attaches the adapter to
 * questionsSpinner, whose selection listener keeps viewModel.question current. saveCommand sends
 * only when the answer is non-empty, and on success apiCallFeedback closes the screen.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.ui.widgets.FieldValidationObservable;
import com.alnotia.wallet.ui.widgets.SubmitValidationObservable;
import com.alnotia.wallet.validators.RegexValidator;

import gueei.binding.Command;
import gueei.binding.observables.StringObservable;

import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.Spinner;

public class ChangeSecurityQuestionActivity extends BaseActivity {

	private SimpleApiCallFeedback apiCallFeedback = new SimpleApiCallFeedback() {
		@Override
		protected void onSuccess(Bundle feedbackData) {
			super.onSuccess(feedbackData);
			finish();
		}

		@Override
		public String getApiKey() {
			return "CHANGE_CHALLENGE";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};

	private ChangeSecurityQuestionViewModel viewModel;
	private Spinner questionsSpinner;

	@Override
	protected void loadFeedbackListeners() {
		// This literal repeats the value returned by apiCallFeedback.getApiKey(), and the two must
		// stay equal.
		this.apiFeedbackListeners.put("CHANGE_CHALLENGE", apiCallFeedback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.viewModel = new ChangeSecurityQuestionViewModel(this);

		String[] arr = getResources().getStringArray(R.array.security_challenges);
		for (String question : arr) {
			this.viewModel.questionsAdapter.add(question);	
		}
		
		// Setting the default before binding means question holds the first entry even if the user
		// saves without touching the spinner. The array needs at least one entry for getItem(0).
		viewModel.question = viewModel.questionsAdapter.getItem(0);
		setAndBindRootView(R.layout.change_security_question, viewModel);
		this.getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		
		questionsSpinner = (Spinner) findViewById(R.id.questionsSpinner);
		questionsSpinner.setAdapter(this.viewModel.questionsAdapter);
		questionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// Keeps question in step with the spinner; pos indexes the adapter filled in
				// onCreate.
				viewModel.question = viewModel.questionsAdapter.getItem(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private class ChangeSecurityQuestionViewModel {		

		public String question;
		private Context mContext;

		/**
		 * Accepts any answer of at least one character, so the empty string fails.
		 */
		@RegexValidator(Pattern = "^.+$")
		public StringObservable answer = new StringObservable("");
		public FieldValidationObservable answerState;
		public SubmitValidationObservable isSubmitValid;
		public ArrayAdapter<String> questionsAdapter;			

		public ChangeSecurityQuestionViewModel(Context context) {
			this.mContext = context;
			this.answerState = new FieldValidationObservable(this, "answer",
					this.answer, this.answer);

			this.isSubmitValid = new SubmitValidationObservable(answerState);
			// Each item is drawn with multi_line_dropdown_item, and its text goes into the view
			// with id cardBlockedTextView.
			questionsAdapter = new ArrayAdapter<String>(context, R.layout.multi_line_dropdown_item, R.id.cardBlockedTextView);
		}

		public Command cancelCommand = new Command() {
			@Override
			public void Invoke(View view, Object... params) {
				finish();
			}
		};

		public Command saveCommand = new Command() {
			@Override
			public void Invoke(View v, Object... args) {
				// The call is skipped while the answer is empty.
				if (isSubmitValid.get()) {
					ApiCall<?> apiCall = getApiCallFactory().getChangeChallengCall(question, answer.get());
					ApiCallManager.getManager().execute(mContext, apiCall, apiCallFeedback);
				}
			}
		};

		public Command onEditorActionCommand = new Command() {
			@Override
			public void Invoke(View view, Object... params) {
				// Shares saveCommand's gate for the keyboard action.
				saveCommand.Invoke(view);
			}
		};
	}
}
