/*
 * Lets the user edit a stored card and save it through the update-card API. The card is read from
 * the saved state when the activity is recreated, otherwise from the starting intent.
 * onSaveInstanceState writes it back so it survives recreation. A text watcher on the balance
 * field rewrites typed text as a formatted amount and keeps the cursor near where it was.
 * saveCommand checks the required PIN and extra fields before sending the card. On success the
 * card is replaced by the copy from the reply, and the user moves either to the wallet or to the
 * card details, depending on EXTRA_CALLED_FROM_ADD_CARD.
 */
package com.alnotia.wallet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alnotia.wallet.R;
import com.alnotia.wallet.activities.viewmodels.CardViewModel;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;

import gueei.binding.Command;

import java.text.ParseException;

public class EditCardActivity extends BaseActivity {

	private Card card;
	
	public static final String EXTRA_CALLED_FROM_ADD_CARD = "EXTRA_CALLED_FROM_ADD_CARD";

	private boolean isCalledFromAddCard;
	
	private EditCardViewModel viewModel;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
			this.card = (Card) savedInstanceState
					.getSerializable("EXTRA_CARD");
		else
			card = (Card) getIntent().getSerializableExtra(
					"EXTRA_CARD");

		viewModel = new EditCardViewModel();
		
		viewModel.populate(card);		

		setAndBindRootView(R.layout.edit_card, viewModel);
		
		final EditText balance = (EditText)findViewById(R.id.edit_card_balance);
		balance.addTextChangedListener(new TextWatcher() {
			// formating blocks re-entry, because clearing and appending to the Editable inside
			// afterTextChanged fires the watcher again. isDeleting records whether the last user
			// edit removed text, which decides whether the cursor is shifted.
			boolean formating = false, isDeleting = false;
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {				
			}
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {	
				// after == 0 means characters were removed and none added. Changes made by the
				// watcher itself are ignored.
				if (!formating)
					isDeleting = after == 0;
			}
			
			@Override
			public void afterTextChanged(Editable editable) {								
				Double value;
				int length = editable.length();
				
				if (!formating && length > 0) {
					formating = true;
					int cursor = Selection.getSelectionStart(editable);
					
					try {
						value = getValue(editable);
						
						// Amounts above 999.99 are shifted down: typing 1234 gives 1234 / 10 =
						// 123.4, and 12345 gives 12345 / 100 = 123.45.
						if (value > 999.99) {
							/* drop the extra trailing digit(s). */
							int divisor = value > 9999.99 ? 100 : 10; 							
							setFormatedValue(value / divisor, editable, cursor);							
						}
						else
						{				
							// Below that limit, text with a point is reformatted once two decimals
							// exist: for 1.23, index is 1 and length 4, so digits is 3. Text
							// without a point is reformatted when its value is zero or it is
							// longer than three characters, as with 0123.
							int index = editable.toString().indexOf(".");
							
							if (index >= 0)
							{
								int digits = (length - index);
								if (digits > 2)
									setFormatedValue(value, editable, cursor);
							}
							else
							{
								if (value.doubleValue() == 0)
									setFormatedValue(value, editable, cursor);
								else if (length > 3)
									setFormatedValue(value, editable, cursor);								
							}
						}
					} catch (ParseException e) {
						// On a parse failure the text stays as typed.
						e.printStackTrace();
					}
					
					formating = false;
				}
			}
			
			// Keeps at most two digits after the point and at most six characters in all. For
			// example, 123.456 is cut at 3 + 3 = 6 to 123.45, and 1.234 becomes 1.23.
			private Double getValue(Editable editable) throws ParseException {
				int index = editable.toString().indexOf(".");
				
				if (index == -1)
					index = editable.length();
				else				
					index = Math.min(index + 3, editable.length());
				
				return Card.BALANCE_FORMAT.parse(editable.subSequence(0, Math.min(index, 6)).toString()).doubleValue();
			}
			
			private void setFormatedValue(Double value, Editable editable, int cursor) {
				int oldIndex = editable.toString().indexOf(".");
				// The field is emptied first, and a value of zero or less leaves it empty, so
				// typing a lone 0 clears the field.
				editable.clear();
				
				if (value > 0)
				{					
					editable.append(Card.BALANCE_FORMAT.format(value));
					int afterPointPos = editable.toString().indexOf(".");
													
					// When text was added, the cursor moves one place right if it is beyond the
					// point in the new text, or at it when the old text had no point. It is then
					// capped at two places after the point.
					if (!isDeleting) {
						if (oldIndex == -1)
						{
							if (cursor >= afterPointPos)
								cursor += 1;
						}
						else
						{						
							if (cursor > afterPointPos)
								cursor += 1;
						}
					}
					
					Selection.setSelection(editable, Math.min(cursor, afterPointPos + 3));
				}									
			}			
		});

		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		
		isCalledFromAddCard = getIntent().getBooleanExtra(EXTRA_CALLED_FROM_ADD_CARD, false);
	}
	
	private void goToCardDetails(){
		Intent i = new Intent(this, CardDetailsActivity.class);
		i.putExtra("EXTRA_CARD", card);
		// Removes the screens above an existing CardDetailsActivity in the task, this one
		// included.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(i);
	}
	
	
	private void showSuccess(){		
				
		// Success from the add-card flow goes to the wallet; otherwise the details of the updated
		// card are opened.
		if (isCalledFromAddCard)
			goToWallet();
		else
			goToCardDetails();		
	}
	
	@Override
	protected void onGWBackPressed() {
		// Back follows the same split as showSuccess.
		if (isCalledFromAddCard)
			goToWallet();
		else
			super.onGWBackPressed();		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("EXTRA_CARD", card);
		super.onSaveInstanceState(outState);
	}

	private class EditCardViewModel extends CardViewModel {

		public EditCardViewModel() {
			super(EditCardActivity.this);
		}

		public Command saveCommand = new Command() {
			@Override
			public void Invoke(View view, Object... params) {
				// A PIN is demanded only when the product line marks pinRequired as true, and an
				// extra value only while the extra field is visible. Either gap shows a message
				// and sends nothing.
				if (productLine != null
						&& productLine.details.pinRequired != null
						&& productLine.details.pinRequired
						&& (pinValue.get() == null || pinValue.get().equals("")))
					showMessage(getString(R.string.edit_card_without_pin));
				else if (extraEditVisibility.get()
						&& (extraValue.get() == null || extraValue.get()
								.equals("")))
					showMessage(getString(R.string.edit_card_without_extraatt));
				else {
					updateCard();

					ApiCall<?> updateCall = getApiCallFactory()
							.getUpdateCardCall(card);
					ApiCallManager.getManager().execute(context, updateCall,
							editCardFeedback);
				}
			}
		};
	}

	private SimpleApiCallFeedback editCardFeedback = new SimpleApiCallFeedback() {

		@Override
		public String getApiKey() {
			return "UPDATE_CARD";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}

		@Override
		protected void onSuccess(Bundle feedbackData) {
			dismissLoadingDialog();

			Bag bag = (Bag) feedbackData
					.get(ApiCallService.EXTRA_RESULT_ENTITY);

			// Looks up the card by its number in the returned bag and keeps that copy, which
			// showSuccess then passes on.
			card = bag.getCard(card.cardNumber);

			showSuccess();
		}
	};

	@Override
	protected void loadFeedbackListeners() {
		apiFeedbackListeners.put(editCardFeedback.getApiKey(), editCardFeedback);
	}
}
