package com.ixtavan.tianxiao.sal.dis.task.gossip.net;

/**
 * Handlers are looked up per verb through MessagingService.getVerbHandler.
 */
public interface IVerbHandler
{
    /**
     *  This method delivers a message to the implementing
     *  class.
     *  @param message message that needs to processed.
     *  @param id message id used to register a call-back to the
     *  application that wishes to receive the response.
     */
    public void doVerb(Message message, String id);
}
