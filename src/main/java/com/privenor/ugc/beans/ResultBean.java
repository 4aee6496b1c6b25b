package com.privenor.ugc.beans;

/**
 * 点赞/评论接口的结果: code 与 message, 调用方按 CodeLabelBean 使用
 */
public class ResultBean extends CodeLabelBean {

    /**
     * The message is stored as CodeLabelBean's description.
     */
    public ResultBean(int code, String message) {
        super(code, message);
    }
}
