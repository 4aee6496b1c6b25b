/*
 * Empty serializable class with no fields, so only its type carries meaning.
 */
package com.privenor.jxysj.bean;

import java.io.Serializable;

public class CloseOtherEvent implements Serializable {
}
