/*
 * A message with no fields that signals a gossip shutdown; serializer() returns its single shared
 * serializer.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;

class GossipShutdownMessage {
    private static final IVersionedSerializer<GossipShutdownMessage> serializer = new GossipShutdownMessageSerializer();

    static IVersionedSerializer<GossipShutdownMessage> serializer() {
        return serializer;
    }
}
