package com.alnotia.wallet.activities;

import android.os.Bundle;

import com.alnotia.wallet.GoWalletApplication;
import com.alnotia.wallet.R;

/**
 * The add-card start screen shown right after sign-up: the same choices as AddCardSetupActivity,
 * plus going on to the (empty) wallet. Back also goes on to the wallet. No bag call has run yet
 * for a new user, so the catalogue sync that bag calls start is started here.
 */
public class AddCardAfterSignUpActivity extends AddCardSetupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((GoWalletApplication) getApplication()).updateProductLines();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.add_card_after_sign_up;
	}

	@Override
	protected void onGWBackPressed() {
		goToWallet();
	}
}
