package vn.ixvalia.core.creditcard.util;

import android.content.Context;

import vn.ixvalia.core.util.ComplexPreferences;

public class CreditCardManager {

	private ComplexPreferences mComplexPreferences;

	/**
	 * Loads preferences with a null name and MODE_PRIVATE, the same arguments the referrer receiver
	 * uses.
	 */
	public CreditCardManager(Context context) {
		mComplexPreferences = ComplexPreferences.getComplexPreferences(context,
				null, Context.MODE_PRIVATE);
	}

}
