/*
 * Supplies a Message on demand, which may fail with an I/O error.
 */
package com.ixtavan.tianxiao.sal.dis.task.gossip.net;

import java.io.IOException;

public interface MessageProducer
{
    public Message getMessage() throws IOException;
}
