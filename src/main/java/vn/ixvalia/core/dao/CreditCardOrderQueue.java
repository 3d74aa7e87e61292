/*
 * Thread-safe FIFO queue of CreditCardOrder objects, unbounded by default.
 */
package vn.ixvalia.core.dao;

import java.util.concurrent.LinkedBlockingQueue;

public class CreditCardOrderQueue extends LinkedBlockingQueue<CreditCardOrder> {

	private static final long serialVersionUID = 1L;

}
