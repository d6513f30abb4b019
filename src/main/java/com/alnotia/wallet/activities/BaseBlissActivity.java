package com.alnotia.wallet.activities;

/**
 * Super class intended for all activities involving Bliss to contain constants
 * to be used for extras
 */
public abstract class BaseBlissActivity extends BaseActivity {

	/**
	 * Intent extra keys shared by Bliss activities.
	 */
	public static final String EXTRA_NEXT_SCREEN = "EXTRA_NEXT_SCREEN";
	public static final String EXTRA_PROFILE_EXISTS = "EXTRA_PROFILE_EXISTS";
	public static final String EXTRA_PROFILE_ID = "EXTRA_PROFILE_ID";
	public static final String EXTRA_PROFILE_TOKEN = "EXTRA_PROFILE_TOKEN";
	public static final String EXTRA_CARD_ID = "EXTRA_CARD_ID";

	/**
	 * Set by subclasses and forwarded as extras to the next Bliss screen.
	 */
	protected String profileId;
	protected String token;
	protected String cardId;
}
