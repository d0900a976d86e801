/*
 * Message kinds, of which MessagingService registers handlers only for the four gossip verbs.
 */
package com.ixtavan.tianxiao.sal.dis.task.gossip.net;

public enum MessageVerb {
    // gossip
    GOSSIP_DIGEST_SYN,
    GOSSIP_DIGEST_ACK,
    GOSSIP_DIGEST_ACK2,
    GOSSIP_SHUTDOWN,
    // internal
    INTERNAL_RESPONSE, INTERNAL_SHUTDOWN
}
