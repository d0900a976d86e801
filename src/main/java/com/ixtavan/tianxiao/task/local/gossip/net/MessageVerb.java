package com.ixtavan.tianxiao.task.local.gossip.net;

/**
 * INTERNAL_RESPONSE and INTERNAL_SHUTDOWN have no registered handler, so getVerbHandler returns
 * null for them.
 */
public enum MessageVerb {
    
    GOSSIP_DIGEST_SYN,
    //"assumes digest and ACK"
    GOSSIP_DIGEST_ACK,
    //"asumes delataState and ACK2
    GOSSIP_DIGEST_ACK2, 
    
    GOSSIP_SHUTDOWN,
    
    INTERNAL_RESPONSE, 

    INTERNAL_SHUTDOWN
}
