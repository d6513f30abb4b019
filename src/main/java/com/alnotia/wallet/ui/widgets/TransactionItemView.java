/*
 * Fills one transaction row. The constructor inflates the row layout and binds it to this view's
 * four public string observables. update then copies a transaction's description, a credit or
 * debit label, a dollar-prefixed amount and a reformatted date into them.
 */
package com.alnotia.wallet.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.rest.bliss.dao.BlissTransaction;

import gueei.binding.Binder;
import gueei.binding.observables.StringObservable;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TransactionItemView extends LinearLayout {
	private final static DecimalFormat decimalFormat = new DecimalFormat("#0.00");
	@SuppressLint("SimpleDateFormat")
	private final static DateFormat dateFormatIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	@SuppressLint("SimpleDateFormat")
	private final static DateFormat dateFormatOut = new SimpleDateFormat("MMM dd, yyyy");
	public StringObservable transacDesc = new StringObservable("");
	public StringObservable transactionType = new StringObservable("");
	public StringObservable amount = new StringObservable("");
	public StringObservable date = new StringObservable("");

	public TransactionItemView(Context context) {
		super(context);
		// The layout is inflated without attaching it, added as the only child, and then bound
		// with this object as the source of its bindings.
		Binder.InflateResult result = Binder.inflateView(context, R.layout.transaction_item, this, false);
		addView(result.rootView);
		Binder.bindView(context, result, this);
	}

	public void update(BlissTransaction transaction) {
		transacDesc.set(transaction.description);
		// Any minus sign anywhere in the amount string selects the debit label, otherwise credit;
		// for example "-12.50" is a debit and is shown as "$-12.50", since the amount text is used
		// as is.
		String type = getContext().getString(
				!transaction.amount.contains("-") ? R.string.transaction_history_type_credit
						: R.string.transaction_history_type_debit);
		transactionType.set(type);
		amount.set("$" + transaction.amount);
		// If the date does not match the input pattern, the parse fails and the row shows an empty
		// date.
		String dateString = "";
		try {
			dateString = dateFormatOut.format(dateFormatIn.parse(transaction.date));
		} catch (ParseException e) {
		}
		date.set(dateString);
	}
}
