/*
 * Holds four integer totals (likes, users, votes and visits) as a serializable value object; each
 * field starts at 0 and changes only through its setter, and toString prints the user, vote and
 * visit totals.
 */
package com.privenor.children.data;

import java.io.Serializable;

public class TotalBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private int likeSum;
	private int userSum;
	private int votedsSum;
	private int visitsSum;
	
	public int getLikeSum() {
		return likeSum;
	}
	public void setLikeSum(int likeSum) {
		this.likeSum = likeSum;
	}
	public int getUserSum() {
		return userSum;
	}
	public void setUserSum(int userSum) {
		this.userSum = userSum;
	}
	public int getVotedsSum() {
		return votedsSum;
	}
	public void setVotedsSum(int votedsSum) {
		this.votedsSum = votedsSum;
	}
	public int getVisitsSum() {
		return visitsSum;
	}
	public void setVisitsSum(int visitsSum) {
		this.visitsSum = visitsSum;
	}
	@Override
	public String toString() {
		return "TotalBean [userSum=" + userSum + ", votedsSum=" + votedsSum
				+ ", visitsSum=" + visitsSum + "]";
	}
	
	

}
