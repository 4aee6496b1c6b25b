/*
 * Status code, server return code, success flag and message shared by reply beans.
 */
package com.quabera.data.net;

public abstract class ResAbstractBean {
    public int statusCode;
    public int retCode;
    public boolean success = false;
    public String retMsg = "";
}
