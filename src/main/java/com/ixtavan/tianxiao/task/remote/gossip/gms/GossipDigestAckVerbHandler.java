/*
 * Processes the ack step of a gossip exchange on the receiving node. It decodes the body and
 * merges any pushed states into the shared Gossiper. For each requested digest, it then builds a
 * reply map from this node's own states and sends that map one-way back to the sender as an ack2
 * message. Nothing happens if gossip is disabled, and any failure after that check surfaces as a
 * RuntimeException.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.utils.FastByteArrayInputStream;
import com.ixtavan.tianxiao.task.remote.gossip.net.IVerbHandler;
import com.ixtavan.tianxiao.task.remote.gossip.net.Message;
import com.ixtavan.tianxiao.task.remote.gossip.net.MessagingService;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.bean.LoggerService;
import com.google.common.collect.Maps;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

public class GossipDigestAckVerbHandler implements IVerbHandler {


	public GossipDigestAckVerbHandler() {
	}

	/**
	 * 处理ack消息:先更新本地状态,再把对方请求的较新状态以ack2发回
	 */
	@Override
	public void doVerb(Message message, String id) {
		InetSocketAddress from = message.getFrom();
		LoggerService.debug(
				"received a GossipDigestAckMessage from :{} and the message is :{} ",
				new Object[] { from, message });
		if (!Gossiper.instance.isEnabled()) {
			LoggerService
					.debug("ignoring GossipDigestAckMessage because gossip is disable",
							new Object[0]);
			return;
		}
		byte[] bodys = message.getBody_();
		DataInputStream dis = new DataInputStream(new FastByteArrayInputStream(
				bodys));

		try {
			GossipDigestAckMessage gDigestAckMessage = GossipDigestAckMessage
					.serializer().deserialize(dis);
			LoggerService.debug("gDigestAckMessage is:{} ",
					new Object[] { gDigestAckMessage });
			List<GossipDigest> gDigestList = gDigestAckMessage.getGDigestList();
			Map<InetSocketAddress, EndpointState> endpointSteateMap = gDigestAckMessage
					.getEndpointSteateMap();

			// Pushed states reach the failure detector before they are applied locally, the same
			// order the ack2 handler uses.
			if (GenericsUtils.notNullAndEmpty(endpointSteateMap)) {
				Gossiper.instance.notifyFailureDetector(endpointSteateMap);
				Gossiper.instance.applyStateLocally(endpointSteateMap);
			}

			Map<InetSocketAddress, EndpointState> deltaEndpointStateMap = Maps
					.newHashMap();
			// Only the digest's maxVersion is passed to the lookup. For example, a digest with
			// maxVersion 5 asks for this node's state newer than 5, and a null result leaves that
			// endpoint out of the reply.
			for (GossipDigest gd : gDigestList) {
				InetSocketAddress endpoint = gd.endpoint;
				EndpointState localEndpointSteate = Gossiper.instance
						.getStateForVersionBiggerThan(endpoint, gd.maxVersion);
				if(localEndpointSteate != null){
					deltaEndpointStateMap.put(endpoint, localEndpointSteate);
				}
			}
			//返回一个状态,将自己拥有的而对方没有的发送过去
			GossipDigestAck2Message gDigestAck2Message = new GossipDigestAck2Message(deltaEndpointStateMap);
			Message gDigestAck2 = Gossiper.instance.makeGossipDigestAck2Message(gDigestAck2Message);
			LoggerService.debug(
					"Sending a GossipDigestAck2Message:{}  to {} ",
					new Object[] { gDigestAck2, from });
			// The reply is addressed to the same address the ack arrived from.
			MessagingService.instance().sendOneWay(gDigestAck2, from);
			LoggerService.debug(
					"Sending a GossipDigestAck2Message:{}  to {} Over!",
					new Object[] { gDigestAck2, from });
		} catch (Exception e) {
			throw new RuntimeException(e);
		}


	}

}
