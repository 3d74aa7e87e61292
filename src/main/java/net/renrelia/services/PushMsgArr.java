package net.renrelia.services;

import java.util.List;

public class PushMsgArr {
	private List<PushMes> pushmsg;

	public List<PushMes> getPushmsg() {
		return pushmsg;
	}

	public void setPushmsg(List<PushMes> pushmsg) {
		this.pushmsg = pushmsg;
	}
}
