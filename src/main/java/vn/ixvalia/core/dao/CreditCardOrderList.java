/*
 * Serializable list of CreditCardOrder objects, adding nothing beyond ArrayList behaviour.
 */
package vn.ixvalia.core.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class CreditCardOrderList extends ArrayList<CreditCardOrder> implements Serializable {

	private static final long serialVersionUID = 8887273299712094512L;

}
