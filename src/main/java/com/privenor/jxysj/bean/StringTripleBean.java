/*
 * Mutable, non-Serializable holder of three String values with plain getters and setters; all
 * three start as null.
 */
package com.privenor.jxysj.bean;

/**
 * 三个字符串值的bean
 */
public class StringTripleBean {

    /**
     * Nothing here ties the three values together; their meaning comes from whoever fills them.
     */
    private String firstValue;
    private String secondValue;
    private String thirdValue;

    public String getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

    public String getThirdValue() {
        return thirdValue;
    }

    public void setThirdValue(String thirdValue) {
        this.thirdValue = thirdValue;
    }

}
