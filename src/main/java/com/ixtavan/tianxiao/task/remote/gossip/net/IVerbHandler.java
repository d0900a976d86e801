package com.ixtavan.tianxiao.task.remote.gossip.net;

/**
 * implementations of IVerbHandler supply the message handling logic for the registered verb
 */
public interface IVerbHandler
{
	/**
	 * Gets the received message and the id string that travels with it.
	 */
	void doVerb(Message message, String id);
}
