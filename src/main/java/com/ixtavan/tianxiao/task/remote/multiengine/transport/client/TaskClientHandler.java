/*
 * Netty inbound handler on the task client that dispatches incoming Signal objects by type.
 * Transaction acks go to the coordinator as a success or failure ack. Gossip messages go to the
 * verb handler registered for their verb. Any other signal that carries a sequence id is stored as
 * the session result under this handler's session key. Objects that are not Signals are only
 * logged. On registration, the session key is stored in the channel attribute unless one is
 * already set. Any exception closes the channel.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transport.client;

import com.ixtavan.tianxiao.task.remote.gossip.net.IVerbHandler;
import com.ixtavan.tianxiao.task.remote.gossip.net.Message;
import com.ixtavan.tianxiao.task.remote.gossip.net.MessageVerb;
import com.ixtavan.tianxiao.task.remote.gossip.net.MessagingService;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.dto.Signal;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.managers.TransCoordinator;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs._2pcAckMessage;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class TaskClientHandler extends ChannelInboundHandlerAdapter {
	private String sessionKey;
	public TaskClientHandler(){
		
	}
	/**
	 * The session key is used both to tag the channel and to find where default signals are filled
	 * in.
	 */
	public TaskClientHandler(String sessionKey) {
		super();
		this.sessionKey = sessionKey;
	}

	public void channelActive(ChannelHandlerContext ctx) {
	 }

	@Override
	 public void channelRead(ChannelHandlerContext ctx, Object msg) {
		 LoggerService.info("==== receive a msg:{} from server：{} ====", msg,ctx.channel().remoteAddress().toString());
		 if (msg instanceof Signal) {
			 handleSignal(ctx, (Signal)msg) ;
		}
	 }
	private void handleSignal(ChannelHandlerContext ctx, Signal signal) {
		switch (signal.getType()) {
		case TRANS_MESSAGE_ACK:
			// The message of a TRANS_MESSAGE_ACK signal is cast to _2pcAckMessage, so any other
			// payload type raises ClassCastException here.
			handle2pcAckMessage( ctx ,signal.getSeqId(), (_2pcAckMessage) signal.getMessage());
			break;
		case GOSSIP_MESSAGE:
			handleGossipMessage( ctx  , signal) ;
			break;
		default:
			handleDefault(ctx ,signal );
			break;
		}
	}
	
	private void handleGossipMessage(ChannelHandlerContext ctx , Signal signal) {
		Message message = (Message) signal.getMessage();
		MessageVerb verb = message.getVerb();
		IVerbHandler verbHandler = MessagingService.getVerbHandler(verb);
		if (verbHandler != null) {
			LoggerService.info("receive message , doVerb with messageVerb.type :{} and message is :{} ", verb.name() , message);
			verbHandler.doVerb(message , null); 	//因为gossip的消息不需要回复。
		}else{
			// An unknown verb is logged and the message is dropped.
			LoggerService.error("can not find VerbHander for type :{} and message:{}  ",  verb.name() , message);
		}
	}

	private void handleDefault(ChannelHandlerContext ctx , Signal signal) {
		/** 有 seqId 的消息回填到会话结果中 */
		if (signal.getSeqId()!= null){
			TaskClientContext.fillSessionResult(sessionKey, signal);
		}
	}
	private void handle2pcAckMessage(ChannelHandlerContext ctx ,Long seqId,  _2pcAckMessage message) {
		byte response = message.getResponse();
		TransactionXid gettXid = message.gettXid();
		LoggerService.info("response is :{} and xid :{} ",response ,gettXid);
		if (gettXid != null) {
			// A response byte of 0 means success and any other value, such as 1, means failure; an
			// ack with a null xid is only logged.
			if (response == 0) {
				TransCoordinator.notifySuccAck(gettXid);
			}else{
				TransCoordinator.notifyFailAck(gettXid);
			}
		}
	}
	
	@Override
	public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
		// setIfAbsent keeps any key already attached to the channel rather than overwriting it.
		ctx.channel().attr(TaskClientContext.SESSION_ATTRIBUTE).setIfAbsent( sessionKey);
		super.channelRegistered(ctx);
	}
	
	public void channelReadComplete(ChannelHandlerContext ctx) {
		LoggerService.debug("channelReadComplete");
	 }
	
	 /**
	  * The channel is closed before the cause is logged.
	  */
	 public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		 ctx.close();
		 LoggerService.error("exceptionCaught", cause);
	 }
	 
}
