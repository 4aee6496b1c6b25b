package com.privenor.jxysj.bean;

import java.io.Serializable;

/**
 * 登录成功事件
 *
 */
public class LoginSuccessEvent implements Serializable{

}
