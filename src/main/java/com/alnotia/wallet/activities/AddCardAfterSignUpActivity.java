package com.alnotia.wallet.activities;

import com.alnotia.wallet.R;

/**
 * The add-card start screen shown right after sign-up: the same choices as AddCardSetupActivity,
 * plus going on to the (empty) wallet. Back also goes on to the wallet.
 */
public class AddCardAfterSignUpActivity extends AddCardSetupActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.add_card_after_sign_up;
	}

	@Override
	protected void onGWBackPressed() {
		goToWallet();
	}
}
