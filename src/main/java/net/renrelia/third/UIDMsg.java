/*
 * A bean carrying a single platform id through its getter and setter.
 */
package net.renrelia.third;

public class UIDMsg
{
	private String platId;

	public String getPlatId()
	{
		return platId;
	}

	public void setPlatId(String platId)
	{
		this.platId = platId;
	}
}
