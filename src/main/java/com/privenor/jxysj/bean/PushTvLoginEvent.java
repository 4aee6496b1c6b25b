/*
 * Serializable carrier of one boolean, outLogin, which the sole constructor requires and the
 * setter can later change.
 */
package com.privenor.jxysj.bean;

import java.io.Serializable;

/**
 * 电视登录事件
 *
 */
public class PushTvLoginEvent implements Serializable{

	
	  private boolean outLogin;

	public PushTvLoginEvent(boolean outLogin) {
		super();
		this.outLogin = outLogin;
	}

	public boolean isOutLogin() {
		return outLogin;
	}

	public void setOutLogin(boolean outLogin) {
		this.outLogin = outLogin;
	}
	  
	  
}
