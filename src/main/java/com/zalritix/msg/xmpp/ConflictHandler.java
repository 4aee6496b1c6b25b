package com.zalritix.msg.xmpp;

/**
 * 账号在别处登录（资源冲突）时的回调
 */
public interface ConflictHandler {

    /**
     * @return true 重新连接；false 不再连接
     */
    boolean onConflict();
}
