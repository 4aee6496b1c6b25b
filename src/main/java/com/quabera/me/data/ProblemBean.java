/*
 * Plain holder for a title string and a description string, both starting as null.
 */
package com.quabera.me.data;

public class ProblemBean {
	public String title = null;
	public String descrp = null;
	public ProblemBean() {
		super();
	}
	
}
