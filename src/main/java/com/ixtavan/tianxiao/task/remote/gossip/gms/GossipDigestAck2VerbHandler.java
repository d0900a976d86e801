/*
 * Handles the incoming final reply of a gossip exchange. When gossip is enabled on the shared
 * Gossiper instance, it decodes the message body into an address-to-state map. It then passes that
 * map to the failure detector notification and afterwards applies it to local state.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.utils.FastByteArrayInputStream;
import com.ixtavan.tianxiao.task.remote.gossip.net.IVerbHandler;
import com.ixtavan.tianxiao.task.remote.gossip.net.Message;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.util.Map;

public class GossipDigestAck2VerbHandler implements IVerbHandler {

	public GossipDigestAck2VerbHandler() {
	}

	@Override
	public void doVerb(Message message, String id) {
		LoggerService.debug(
				"received a GossipDigestAck2Message from :{} ",
				new Object[] { message.getFrom() });
		// When gossip is disabled, the body is not read and the message is dropped.
		if (!Gossiper.instance.isEnabled()) {
			LoggerService
					.debug("ignoring shutdown message from :{} because gossip is disable",
							new Object[0]);
			return;
		}
		byte[] body = message.getBody_();
		DataInputStream dis = new DataInputStream(new FastByteArrayInputStream(
				body));
		GossipDigestAck2Message gdam = null;
		try {
			gdam = GossipDigestAck2Message.serializer().deserialize(dis);
		} catch (Exception e) {
			// A body that fails to decode stops the handler with a RuntimeException, so neither
			// the failure detector nor local state sees a partial map.
			throw new RuntimeException(LoggerService.formatOutput(
					"can not deserializer for message :{} cause by :{} ",
					new Object[] { message, e }));
		}
		Map<InetSocketAddress, EndpointState> remoteEndpointStateMap = gdam
				.getDeltaEndpointStateMap();
		/*
		 * Notify the Failure Detector
		 */
		Gossiper.instance.notifyFailureDetector(remoteEndpointStateMap);

		Gossiper.instance.applyStateLocally(remoteEndpointStateMap);

	}
}
