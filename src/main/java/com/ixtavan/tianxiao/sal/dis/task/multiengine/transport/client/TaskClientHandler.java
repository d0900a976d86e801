/*
 * Client-side Netty inbound handler that reads Signal objects from the server and routes them by
 * type. Transaction ack signals go to TransCoordinator as a success or failure notice. Gossip
 * signals are passed to the verb handler that MessagingService has registered for their verb. Any
 * other signal that carries a sequence id is filed as a result for this handler's session key.
 * Messages that are not Signals are logged and dropped.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.client;

import com.ixtavan.tianxiao.sal.dis.task.gossip.net.IVerbHandler;
import com.ixtavan.tianxiao.sal.dis.task.gossip.net.Message;
import com.ixtavan.tianxiao.sal.dis.task.gossip.net.MessageVerb;
import com.ixtavan.tianxiao.sal.dis.task.gossip.net.MessagingService;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.dto.Signal;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.managers.TransCoordinator;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.msgs._2pcAckMessage;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class TaskClientHandler extends ChannelInboundHandlerAdapter {

    /**
     * This key is stored on the channel as an attribute when the channel is registered, and it is
     * used to file response signals in TaskClientContext.
     */
    private String sessionKey;

    public TaskClientHandler() {
    }

    public TaskClientHandler(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void channelActive(ChannelHandlerContext ctx) {
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        LoggerService.info("==== receive a msg:{} from server：{} ====", msg, ctx.channel().remoteAddress().toString());
        if (msg instanceof Signal) {
            Signal signal = (Signal) msg;
            handleSignal(ctx, signal);
        }
    }

    private void handleSignal(ChannelHandlerContext ctx, Signal signal) {
        switch (signal.getType()) {
            case TRANS_MESSAGE_ACK:
                // The payload is cast directly to _2pcAckMessage, so a TRANS_MESSAGE_ACK signal
                // must carry that message type.
                handle2pcAckMessage(ctx, signal.getSeqId(), (_2pcAckMessage) signal.getMessage());
                break;
            case GOSSIP_MESSAGE:
                handleGossipMessage(ctx, signal);
                break;
            default:
                handleDefault(ctx, signal);
                break;
        }
    }

    private void handleGossipMessage(ChannelHandlerContext ctx, Signal signal) {
        Message message = (Message) signal.getMessage();
        MessageVerb verb = message.getVerb();
        // A verb with no registered handler is only logged as an error, and the message is
        // dropped.
        IVerbHandler verbHandler = MessagingService.getVerbHandler(verb);
        if (verbHandler != null) {
            LoggerService.info("receive message , doVerb with messageVerb.type :{} and message is :{} ", verb.name(), message);
            verbHandler.doVerb(message, null);
        } else {
            LoggerService.error("can not find VerbHander for type :{} and message:{}  ", verb.name(), message);
        }

    }

    private void handleDefault(ChannelHandlerContext ctx, Signal signal) {
        // A signal without a sequence id has no request to match, so it is ignored.
        if (signal.getSeqId() != null) {
            TaskClientContext.fillSessionResult(sessionKey, signal);
        }
    }

    private void handle2pcAckMessage(ChannelHandlerContext ctx, Long seqId, _2pcAckMessage message) {
        byte response = message.getResponse();
        TransactionXid gettXid = message.gettXid();
        LoggerService.info("response is :{} and xid :{} ", response, gettXid);
        // Acks without an xid are ignored, and any response other than OK is treated as a failure.
        if (gettXid != null) {
            if (response == _2pcAckMessage.OK) {
                TransCoordinator.notifySuccAck(gettXid);
            } else {
                TransCoordinator.notifyFailAck(gettXid);
            }
        }
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        // setIfAbsent keeps an existing attribute value rather than overwriting it with this
        // handler's key.
        ctx.channel().attr(TaskClientContext.SESSION_ATTRIBUTE).setIfAbsent(sessionKey);
        super.channelRegistered(ctx);
    }

    public void channelReadComplete(ChannelHandlerContext ctx) {
        LoggerService.debug("channelReadComplete");
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Any exception in the pipeline closes the channel before it is logged.
        ctx.close();
        LoggerService.error("exceptionCaught", cause);
    }
}
