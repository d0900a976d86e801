package com.ixtavan.tianxiao.task.local.gossip.net;

/**
 * Looked up per verb through MessagingService.getVerbHandler.
 */
public interface IVerbHandler {
    /**
     * This method delivers a message to the implementing class.
     * The implementing class is responsible for acting on the message.
     *
     * @param message - incoming Message instance containing headers and message body.
     */
    public void doVerb(Message message, String id);
}
