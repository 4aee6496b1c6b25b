package com.privenor.jxysj.bean;

import java.io.Serializable;

/**
 * 编辑点播事件
 *
 */
public class EditVodEvent implements Serializable{

}
