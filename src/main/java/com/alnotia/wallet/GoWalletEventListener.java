package com.alnotia.wallet;

import com.alnotia.wallet.api.gson.client.Version;
import com.alnotia.wallet.api.gson.security.LoginAccount;

/**
 * Callbacks from {@link GoWalletApplication} to the screen in front, with the results of the
 * checks the application runs when it comes to the foreground.
 */
public interface GoWalletEventListener {

	public void handleVersionCheck(Version version);

	public void handleMaintenanceModeActivated();

	public void checkForExchangeEnabled();

	public void handlePasswordChangeDate(LoginAccount loginAccount);
}
