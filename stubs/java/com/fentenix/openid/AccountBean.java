// Stand-in for the pay SDK's sign-in account bean (the SDK cannot be had).
package com.fentenix.openid;

public class AccountBean
{
	private final String username;
	private final String userDc;

	public AccountBean(String username, String userDc)
	{
		this.username = username;
		this.userDc = userDc;
	}

	public String getusername()
	{
		return username;
	}

	public String getUserDc()
	{
		return userDc;
	}
}
