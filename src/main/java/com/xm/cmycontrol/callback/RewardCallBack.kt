/*
 * Interface with no members, accepted by each control's addRewardCallBack.
 */
package com.xm.cmycontrol.callback

interface RewardCallBack
