package com.ironsource.mediationsdk.model;

/** Stand-in for the IronSource SDK's ad placement: the reward that a watched video gives. */
public class Placement {

	private final String rewardName;
	private final int rewardAmount;

	public Placement(String rewardName, int rewardAmount) {
		this.rewardName = rewardName;
		this.rewardAmount = rewardAmount;
	}

	public String getRewardName() {
		return rewardName;
	}

	public int getRewardAmount() {
		return rewardAmount;
	}
}
