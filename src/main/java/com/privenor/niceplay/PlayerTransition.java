/*
 * Mutable holder that pairs a VideoPlayer with a start value and an end value. Nothing shown here
 * reads or changes these values beyond the getters and setters.
 */
package com.privenor.niceplay;

import com.base.player.VideoPlayer;

public class PlayerTransition {

	private VideoPlayer player;
	private float fromValue;
	private float toValue;

	public PlayerTransition(VideoPlayer player, float fromValue, float toValue) {
		this.player = player;
		this.fromValue = fromValue;
		this.toValue = toValue;
	}

	public float getFromValue() {
		return fromValue;
	}

	public void setFromValue(float fromValue) {
		this.fromValue = fromValue;
	}

	public float getToValue() {
		return toValue;
	}

	public void setToValue(float toValue) {
		this.toValue = toValue;
	}

	public VideoPlayer getPlayer() {
		return player;
	}

	public void setPlayer(VideoPlayer player) {
		this.player = player;
	}

}
