/*
 * Handles an incoming gossip SYN while gossip is enabled. It decodes the body into a digest
 * message and drops it if its cluster id differs from the local cluster name. It then passes the
 * digests to the failure detector and reorders them by how far each endpoint's version differs
 * from the local view. Gossiper fills a delta digest list and state map from them, and that is
 * sent back to the sender as a one-way ACK.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.config.GossiperDescriptor;
import com.ixtavan.tianxiao.task.remote.gossip.io.utils.FastByteArrayInputStream;
import com.ixtavan.tianxiao.task.remote.gossip.net.IVerbHandler;
import com.ixtavan.tianxiao.task.remote.gossip.net.Message;
import com.ixtavan.tianxiao.task.remote.gossip.net.MessagingService;
import com.ixtavan.tianxiao.util.bean.LoggerService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GossipDigestSynVerbHandler implements IVerbHandler {


    @Override
    public void doVerb(Message message, String id) {
        InetSocketAddress from = message.getFrom();

        LoggerService.debug("received a GossipDigestSynMessage from :{} and message is:{} ", from, message);

        // Disabled gossip returns before the body is read, so the sender gets no ack.
        if (!Gossiper.instance.isEnabled()) {
            LoggerService.debug("ignoring GossipDigestSynMessage because gossip is disabled ");
            return;
        }

        byte[] body = message.getBody_();

        DataInputStream dis = new DataInputStream(new FastByteArrayInputStream(body));
        try {
            GossipDigestSynMessage gDigestSynMessage = GossipDigestSynMessage.serializer().deserialize(dis);
            // 集群ID校验
            if (!gDigestSynMessage.clusterId_.equals(GossiperDescriptor.getClusterName())) {
                LoggerService.warn("ClusterName mismatch from :{} and clusterId:{} != current clusterId:{}", from,
                        gDigestSynMessage.clusterId_, GossiperDescriptor.getClusterName());
                return;
            }
            List<GossipDigest> gDigests = gDigestSynMessage.gDigests;
            LoggerService.debugArray("Gossip syn digests are :{} ", gDigests);

            // 通知本地的FailureDetector
            Gossiper.instance.notifyFailureDetector(gDigests);

            // Sorting runs in place and after the failure detector is notified, so only
            // examineGossiper sees the new order.
            doSort(gDigests);

            List<GossipDigest> deltaGossipDigestList = Lists.newArrayList();
            Map<InetSocketAddress, EndpointState> deltaEpStateMap = Maps.newHashMap();

            // The list and map start empty; whatever examineGossiper puts into them becomes the
            // ack's contents.
            Gossiper.instance.examineGossiper(gDigests, deltaGossipDigestList, deltaEpStateMap);
            GossipDigestAckMessage gDigestAck = new GossipDigestAckMessage(deltaGossipDigestList, deltaEpStateMap);

            Message gDigestAckMessage = Gossiper.instance.makeGossipDigestAckMessage(gDigestAck);

            LoggerService.debug("sending a gDigestAckMessage :{}  to from:{} ", gDigestAckMessage, from);
            // The ack goes to the address the SYN came from, and nothing waits for a reply here.
            MessagingService.instance().sendOneWay(gDigestAckMessage, from);
            LoggerService.debug("sending a gDigestAckMessage {}  to from:{} over !", gDigestAckMessage, from);

        } catch (Exception e) {
            // Any failure in decoding, comparing or sending is rethrown unchecked, with the
            // message and id in the text.
            throw new RuntimeException(LoggerService.formatOutput("can not doVerb message :{} with id:{} ", message, id));
        }
    }

    // 按本地与远端版本差值从大到小重排 gDigests
    private void doSort(List<GossipDigest> gDigests) {
        // Keeps the real digest for each endpoint, so the order worked out on substitute digests
        // can be mapped back to the original generation and maxVersion.
        Map<InetSocketAddress, GossipDigest> epToDigestMap = Maps.newHashMap();
        for (GossipDigest gDigest : gDigests) {
            epToDigestMap.put(gDigest.endpoint, gDigest);
        }
        List<GossipDigest> diffDigests = Lists.newArrayList();
        for (GossipDigest gDigest : gDigests) {
            InetSocketAddress endPoint = gDigest.endpoint;
            EndpointState epState = Gossiper.instance.getEndpointStateForEndpoint(endPoint);
            // An endpoint with no local state counts as version 0. For example, remote maxVersion
            // 5 with no local state gives diff 5, while local 12 against remote 5 gives diff 7.
            int version = (epState != null) ? Gossiper.instance.getMaxEndpointStateVersion(epState) : 0;
            int diffVersion = Math.abs(version - gDigest.maxVersion);
            // The substitute keeps the endpoint and generation but holds the diff in place of
            // maxVersion; later only its endpoint is used, to look up the original digest.
            diffDigests.add(new GossipDigest(endPoint, gDigest.generation, diffVersion));
        }
        // The caller's list is cleared and refilled, so the caller sees the new order through the
        // same reference.
        gDigests.clear();
        Collections.sort(diffDigests);
        int size = diffDigests.size();
        // Walking from the last index adds the digests in reverse of GossipDigest's natural order
        // on the substitutes.
        for (int i = size - 1; i >= 0; i--) {
            gDigests.add(epToDigestMap.get(diffDigests.get(i).endpoint));
        }
    }


    public static void main(String[] args) {
        int[] array = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        int a;
        for (int i = 9; i >= 0; ) {
            LoggerService.debug("i : ", array[i]);
            a = i--;
            LoggerService.debug(" i: {} and a : {} ", i, a);
        }
        LoggerService.debug("=======", "");
        for (int i = 9; i >= 0; ) {
            LoggerService.debug("i : ", array[i]);
            i--;
            a = i;
            LoggerService.debug(" i: {} and a : {} ", i, a);
        }
    }

}
