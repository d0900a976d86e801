package com.ixtavan.tianxiao.task.remote.gossip.net;

/**
 * types of messages in gossper 
 *
 */
public enum MessageVerb 
{
    GOSSIP_DIGEST_SYN,
    GOSSIP_DIGEST_ACK,
    GOSSIP_DIGEST_ACK2,
    GOSSIP_SHUTDOWN, // gossip 关闭命令
    /**
     * No handler is registered for the two internal verbs, so getVerbHandler returns null for
     * them.
     */
    INTERNAL_RESPONSE,
    INTERNAL_SHUTDOWN;// 内部服务关闭指令
}
