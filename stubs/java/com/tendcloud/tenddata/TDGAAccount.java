/*
 * Each account call only adds a text line, prefixed with the account id, to TalkingDataGA.calls.
 */
package com.tendcloud.tenddata;

/**
 * Stand-in for TalkingData's account (not the service): calls go to TalkingDataGA.calls.
 */
public class TDGAAccount {
	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		TalkingDataGA.record("setAccount(" + accountId + ")");
		return new TDGAAccount(accountId);
	}

	public void setGameServer(String gameServer) {
		TalkingDataGA.record(accountId + ".setGameServer(" + gameServer + ")");
	}

	public void setLevel(int level) {
		TalkingDataGA.record(accountId + ".setLevel(" + level + ")");
	}

	public void setAccountName(String accountName) {
		TalkingDataGA.record(accountId + ".setAccountName(" + accountName + ")");
	}
}
