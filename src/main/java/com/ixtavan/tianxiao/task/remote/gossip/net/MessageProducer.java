/*
 * Supplies a Message on demand; building it may fail with IOException.
 */
package com.ixtavan.tianxiao.task.remote.gossip.net;

import java.io.IOException;

public interface MessageProducer
{
    Message getMessage() throws IOException;
}
