package com.velrovo.naga.plugin.ads.reward.ui.video.toast;

/**
 * Who a reward bar belongs to.
 */
public interface RewardBarListener {
}
