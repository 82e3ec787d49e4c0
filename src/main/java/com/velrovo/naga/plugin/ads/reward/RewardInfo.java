package com.velrovo.naga.plugin.ads.reward;

/**
 * A reward: its amount and name, and the seconds of video that earn it (-1: no reward timer).
 */
public class RewardInfo {
    public int rewardAmount;
    public String rewardName;
    public int seconds = -1;
}
