/*
 * Server-side configuration values, each read from a fixed JSON key through @SerializedName and
 * kept as a raw string, so callers parse numbers, flags and times themselves.
 */
package com.alnotia.wallet.api.gson.person;

import com.alnotia.wallet.api.gson.GsonDetailEntity;
import com.google.gson.annotations.SerializedName;

public class ServerConfig extends GsonDetailEntity {
	@SerializedName("balance_time_between_refresh")
	public String balanceRefreshInterval;

	/**
	 * Keys ending in _2.2 must match the server's key text exactly, suffix included; renaming the
	 * Java field leaves the mapping intact.
	 */
	@SerializedName("needsUpgrade_2.2")
	public String needsUpgrade;

	@SerializedName("shoppingEnabled_2.2")
	public String shoppingEnabled;

	@SerializedName("shoppingMessage_2.2")
	public String shoppingMessage;

	@SerializedName("card_exchange_brand_url")
	public String exchangeBrandUrl;

	@SerializedName("card_exchange_brand_url_short")
	public String exchangeShortUrl;

	@SerializedName("card_exchange_tooltip_text")
	public String exchangeTooltipText;

	@SerializedName("card_exchange_egift_product_name")
	public String exchangeproductName;

	@SerializedName("card_exchange_egift_product_image_url")
	public String exchangeEgiftUrl;

	@SerializedName("exchange_enabled_v2")
	public String isExchangeEnabled;

	@SerializedName("exchange_maximum_value")
	public String exchangeMaximumValue;

	@SerializedName("exchange_minimum_value")
	public String exchangeMinimumValue;
	
    /**
     * Velocity information is read into exchangeLimit, a field name that differs from its JSON
     * key.
     */
    @SerializedName("card_exchange_velocity_info")
    public String exchangeLimit;

	// Maintenance window
	@SerializedName("maintenance_begin")
	public String maintenanceBegin;

	@SerializedName("maintenance_end")
	public String maintenanceEnd;
}
