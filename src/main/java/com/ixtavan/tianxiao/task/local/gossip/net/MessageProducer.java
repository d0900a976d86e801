/*
 * Supplies a Message on demand; building it may throw IOException.
 */
package com.ixtavan.tianxiao.task.local.gossip.net;

import java.io.IOException;

public interface MessageProducer {
    public Message getMessage() throws IOException;
}
