package com.zalritix.msg.xmpp;

import java.io.InputStream;

/**
 * 收到的文件传输请求
 */
public interface FileTransferRequest {

    /**
     * A request is answered with accept or reject.
     */
    void accept();

    InputStream getInputStream();

    void reject();
}
