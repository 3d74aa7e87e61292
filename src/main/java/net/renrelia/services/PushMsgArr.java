package net.renrelia.services;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushMsgArr {
	private List<PushMes> pushmsg;

	/**
	 * Null until setPushmsg runs. The setter copies the list, so later changes to the caller's
	 * list are not seen.
	 */
	public List<PushMes> getPushmsg() {
		return pushmsg;
	}

	/** Kept in a list that the poller can walk while notifying threads remove from it. */
	public void setPushmsg(List<PushMes> pushmsg) {
		this.pushmsg = new CopyOnWriteArrayList<PushMes>(pushmsg);
	}
}
