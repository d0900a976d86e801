/*
 * Client-side Netty inbound handler that acts on Signal messages from the task server and ignores
 * any other message object. Acknowledgement signals settle the matching two-phase transaction
 * through TransCoordinator. Gossip signals go to the verb handler that MessagingService has
 * registered for their verb. Any other signal that has a sequence id becomes the result stored in
 * TaskClientContext under this handler's session key. That key is also written to the channel
 * attribute when the channel registers, so it ties the channel and the waiting results to one
 * session. An exception closes the channel.
 */
package com.ixtavan.tianxiao.task.local.multiengine.transport.client;

import com.ixtavan.tianxiao.task.local.gossip.net.IVerbHandler;
import com.ixtavan.tianxiao.task.local.gossip.net.Message;
import com.ixtavan.tianxiao.task.local.gossip.net.MessageVerb;
import com.ixtavan.tianxiao.task.local.gossip.net.MessagingService;
import com.ixtavan.tianxiao.task.local.multiengine.transport.dto.Signal;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.managers.TransCoordinator;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.msgs._2pcAckMessage;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class TaskClientHandler extends ChannelInboundHandlerAdapter {

  /**
   * Session key used both as the channel attribute value and as the key for filling results; it
   * stays null when the no-argument constructor is used.
   */
  private String sessionKey;

  public TaskClientHandler() {
    super();
  }

  public TaskClientHandler(String sessionKey) {
    this.sessionKey = sessionKey;
  }

  @Override
  public void channelActive(ChannelHandlerContext ctx) {

  }

  @SuppressWarnings("rawtypes")
  @Override
  public void channelRead(ChannelHandlerContext ctx, Object msg) {
    LoggerService.info("==== receive a msg:{} from server：{} ====", msg,
        ctx.channel().remoteAddress().toString());
    if (msg instanceof Signal) {
      handleSignal(ctx, (Signal) msg);
    }
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private void handleSignal(ChannelHandlerContext ctx, Signal signal) {
    // TRANS_MESSAGE_ACK and GOSSIP_MESSAGE have their own paths; every other type, including a
    // plain task reply, falls through to handleDefault.
    switch (signal.getType()) {
      case TRANS_MESSAGE_ACK:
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
    IVerbHandler verbHandler = MessagingService.getVerbHandler(verb);
    // A verb with no registered handler is logged and dropped, and nothing is sent back.
    if (verbHandler != null) {
      LoggerService.info("receive message , doVerb with messageVerb.type :{} and message is :{} ",
          verb.name(), message);
      verbHandler.doVerb(message, null);
    } else {
      LoggerService.error("can not find VerbHander for type :{} and message:{}  ", verb.name(),
          message);
    }
  }


  @SuppressWarnings({"rawtypes", "unchecked"})
  private void handleDefault(ChannelHandlerContext ctx, Signal signal) {
    // Without a sequence id there is no pending request to match, so the signal is dropped.
    if (signal.getSeqId() != null) {
      TaskClientContext.fillSessionResult(sessionKey, signal);
    }
  }


  private void handle2pcAckMessage(ChannelHandlerContext ctx, Long seqId,
      _2pcAckMessage message) {
    byte response = message.getResponse();
    TransactionXid xid = message.gettXid();
    LoggerService.info("response is :{} and xid :{} ", response, xid);
    // An ack with no xid cannot be tied to a transaction and is ignored.
    if (xid != null) {
      // A response byte of 0 counts as success; any other value, such as 1, counts as failure.
      if (response == 0) {
        TransCoordinator.notifySuccAck(xid);
      } else {
        TransCoordinator.notifyFailAck(xid);
      }
    }
  }

  @Override
  public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
    // setIfAbsent leaves any session already stored on the channel in place.
    ctx.channel().attr(TaskClientContext.SESSION_ATTRIBUTE).setIfAbsent(sessionKey);
    super.channelRegistered(ctx);
  }

  @Override
  public void channelReadComplete(ChannelHandlerContext ctx) {
    LoggerService.debug("channelReadComplete");
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
    // The channel is closed first, then the cause is logged.
    ctx.close();
    LoggerService.error("exceptionCaught", cause);
  }

}
