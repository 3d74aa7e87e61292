package com.tendcloud.tenddata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the TalkingData analytics SDK's virtual currency report: records each charge. */
public class TDGAVirtualCurrency {
	public static final List<String> charges = new ArrayList<String>();

	public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
			double virtualCurrencyAmount, String paymentType) {
		charges.add(Arrays.asList(orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType)
				.toString());
	}
}
