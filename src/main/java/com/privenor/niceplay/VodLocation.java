/*
 * Mutable holder for a rectangle given by maximum and minimum X and Y. The code does not check
 * that the minimums are smaller than the maximums.
 */
package com.privenor.niceplay;

public class VodLocation {

	private  float maxX;
	private  float maxY;
	private float minX;
	private  float minY;

	public VodLocation(float maxX, float maxY, float minX, float minY) {
		this.maxX = maxX;
		this.maxY = maxY;
		this.minX = minX;
		this.minY = minY;
	}

	public float getMaxX() {
		return maxX;
	}

	public void setMaxX(float maxX) {
		this.maxX = maxX;
	}

	public float getMaxY() {
		return maxY;
	}

	public void setMaxY(float maxY) {
		this.maxY = maxY;
	}

	public float getMinX() {
		return minX;
	}

	public void setMinX(float minX) {
		this.minX = minX;
	}

	public float getMinY() {
		return minY;
	}

	public void setMinY(float minY) {
		this.minY = minY;
	}

	@Override
	public String toString() {
		// The text label differs from the class name, so log output shows it under that label.
		final StringBuilder sb = new StringBuilder("VodLoctionForMutil{");
		sb.append("maxX=").append(maxX);
		sb.append(", maxY=").append(maxY);
		sb.append(", minX=").append(minX);
		sb.append(", minY=").append(minY);
		sb.append('}');
		return sb.toString();
	}
}
