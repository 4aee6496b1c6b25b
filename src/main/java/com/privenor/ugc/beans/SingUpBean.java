package com.privenor.ugc.beans;

import java.io.Serializable;

/**
 * 报名/投票结果
 */
public class SingUpBean implements Serializable {
    /**
     * The result counts as a failure until it is set to true.
     */
    public boolean isSuccess = false;
    public String message;
}
