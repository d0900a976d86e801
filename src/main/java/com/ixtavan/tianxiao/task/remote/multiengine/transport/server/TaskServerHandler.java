/*
 * Netty inbound handler that dispatches each incoming Signal by its SignalType. Plain task
 * commands run on the simpleParallelExePool, and the result goes back in a Signal carrying the
 * request's seqId. Vote, commit and rollback signals drive a two-phase commit keyed by
 * TransactionXid. A vote runs the task and sends an ACK once the transaction's tasks are over,
 * while its result is held back until a commit writes it out. Gossip signals go to the verb
 * handler registered in MessagingService.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transport.server;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.local.policy.DefautExecutePolicy;
import com.ixtavan.tianxiao.task.local.policy.ExecutePolicy;
import com.ixtavan.tianxiao.task.local.task.ParallelExePool;
import com.ixtavan.tianxiao.task.local.task.thread.MultiResult;
import com.ixtavan.tianxiao.task.remote.gossip.net.IVerbHandler;
import com.ixtavan.tianxiao.task.remote.gossip.net.Message;
import com.ixtavan.tianxiao.task.remote.gossip.net.MessageVerb;
import com.ixtavan.tianxiao.task.remote.gossip.net.MessagingService;
import com.ixtavan.tianxiao.task.remote.multiengine.task.TaskCommand;
import com.ixtavan.tianxiao.task.remote.multiengine.task.TransactionableTaskPair;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.dto.Signal;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.dto.SignalType;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.managers.TaskCallbackExecutor;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.managers.TransManager;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs._2pcAckMessage;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs._2pcCommitMessage;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs._2pcRollbackMessage;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs._2pcVoteMessage;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;

import java.util.List;

/**
 * Marked sharable so one instance can serve many pipelines; it keeps no fields, and all channel
 * state comes through the ChannelHandlerContext argument.
 */
@ChannelHandler.Sharable
public class TaskServerHandler extends ContextAwareInboundHandler {

	public TaskServerHandler() {
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) {
		LoggerService.info("receive a message :{} ", msg);
		// Anything that is not a Signal is only logged and dropped, with no reply.
		if (msg instanceof Signal) {
			handleSignal(ctx, (Signal) msg);
		}

	}

	private void handleSignal(ChannelHandlerContext ctx, Signal signal) {
		// Types without a case here, such as SERVER_STOP and TRANS_MESSAGE_ACK, fall to default
		// and are ignored.
		switch (signal.getType()) {
		case TASK_COMMOND:
			handleTaskCommand(ctx, signal);
			break;
		case TRANS_MESSAGE_COMMIT:
			_2pcCommitMessage _2pcCommitMessage = (com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs._2pcCommitMessage) signal.getMessage();
			handle2pcCommitMessage(ctx, _2pcCommitMessage);
			break;
		case TRANS_MESSAGE_ROLLBACK:
			_2pcRollbackMessage _2pcRollbackMessage = (com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs._2pcRollbackMessage) signal.getMessage();
			handle2pcRollbackMessage(ctx, _2pcRollbackMessage);
			break;
		case TRANS_MESSAGE_VOTE:
			// A vote arrives as a TaskCommand; its xid, task bean, params and policy drive the
			// vote.
			TaskCommand taskCommand = (TaskCommand) signal.getMessage();
			_2pcVoteMessage voteMessage = new _2pcVoteMessage(taskCommand.getTaskBean(),
					taskCommand.getParams());
			voteMessage.settXid(taskCommand.getXid());
			// The request's seqId is passed on so the result released on commit can be matched by
			// the caller.
			handle2pcVoteMessage(ctx, signal.getSeqId(), taskCommand);
			break;
		case GOSSIP_MESSAGE:
			handleGossipMessage(ctx, signal);
			break;
		default:
			break;
		}
	}

	private void handleGossipMessage(ChannelHandlerContext ctx, Signal signal) {
		Message message = (Message) signal.getMessage();
		MessageVerb verb = message.getVerb();
		// When no handler is registered for the verb, the message is logged as an error and
		// dropped.
		IVerbHandler verbHandler = MessagingService.getVerbHandler(verb);
		if (verbHandler != null) {
			LoggerService.info("receive message , doVerb with messageVerb.type :{} and message is :{} ",verb.name(),
					message);
			verbHandler.doVerb(message, null);
		}else {
			LoggerService.error("can not find VerbHander for type :{} and message:{}  ",verb.name(),message);
		}
	}

	private void handleTaskCommand(final ChannelHandlerContext ctx, final Signal signal) {
		final TaskCommand command = (TaskCommand) signal.getMessage();
		// The task is run and its result awaited inside the Runnable given to
		// TaskCallbackExecutor, not directly in channelRead.
		TaskCallbackExecutor.executeTaskCallback(new Runnable() {
			@Override
			public void run() {
				LoggerService.info("try to execute taskCommand:{} and policy:{} ", command, command.getPolicy());
				ParallelExePool parallelExePool = (ParallelExePool) bean("simpleParallelExePool");
				MultiResult results = parallelExePool
						.submit(null == command.getPolicy() ? DefautExecutePolicy.instance() : command.getPolicy(), new TaskPair(
								command.getTaskBean(), new Object[] { command.getParams() }));
				LoggerService.info("wait for return with command:{} ", command);
				// The result is read back by task bean, the same key given to the TaskPair.
				Object response = results.getResult(command.getTaskBean());
				LoggerService.info("wait for return with command:{} and response:{}", command, response);
				Signal<Object> resultSignal = new Signal<Object>(response);
				// Copying the request's seqId lets the caller pair this reply with its request.
				resultSignal.setSeqId(signal.getSeqId());
				ctx.writeAndFlush(resultSignal);
			}
		});

	}

	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) {
		LoggerService.debug("channelReadComplete");
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		LoggerService.error("exceptionCaught", cause);
		// Any exception in the pipeline closes the channel instead of sending a reply.
		ctx.close();
	}

	/**
	 * 1  执行完本次投票的task。可能成功，可能失败，记录该次结果，回复给caller ack .
	 * 2  收到commit提交成功后，将delayresult写入client 
	 * 3  收到rollback 回滚 
	 */

	private void handle2pcVoteMessage(ChannelHandlerContext ctx, long seqId, TaskCommand command) {
		// Vote, commit and rollback all reach their transaction by passing the same xid to
		// TransManager.registerTransaction.
		TransactionXid gettXid = command.getXid();
		TransMultiTask registerTransaction = TransManager.registerTransaction(gettXid);
		// 先+1再拿到task result. 
		registerTransaction.increTaskLatch();
		MultiResult results = null;
		ParallelExePool parallelExePool = (ParallelExePool) bean("simpleParallelExePool");
		// Wrapping the task in TransactionableTaskPair attaches the xid, unlike the plain TaskPair
		// in handleTaskCommand; params are passed as they come, not wrapped in an array.
		results = parallelExePool.submit(null == command.getPolicy() ? DefautExecutePolicy.instance() : command.getPolicy(),
				new TransactionableTaskPair(gettXid, command.getTaskBean(), command.getParams()));
		// The ACK waiter is started before the result is registered, and the result is kept under
		// the request's seqId to be written only on commit.
		waitAllTaskOverAndResponseCommit(ctx, gettXid, registerTransaction);
		// 记录当次task 的执行结果  
		registerTransaction.registerDelayResult(results, command.getTaskBean(), seqId);
	}

	private void waitAllTaskOverAndResponseCommit(final ChannelHandlerContext ctx, final TransactionXid gettXid,
			final TransMultiTask transMultiTask) {
		TaskCallbackExecutor.executeTaskCallback(new Runnable() {
			@Override
			public void run() {
				// The vote is yes unless waiting for the transaction's tasks throws; any Exception
				// there turns the ACK into a no.
				boolean isCanCommit = true;
				try {
					transMultiTask.waitCurrentTaskExecuteOver();
				} catch (Exception e) {
					isCanCommit = false;
				}
				_2pcAckMessage response = _2pcAckMessage.instance(isCanCommit);
				// Setting the xid on the ACK lets the caller tie the vote to its transaction.
				response.settXid(gettXid);
				Signal<_2pcAckMessage> signal = new Signal<_2pcAckMessage>(response);
				signal.setType(SignalType.TRANS_MESSAGE_ACK);
				LoggerService.info("send TRANS_MESSAGE_ACK:{} to client ", signal);
				ctx.writeAndFlush(signal);
			}
		});
	}

	private void handle2pcRollbackMessage(ChannelHandlerContext ctx, _2pcRollbackMessage message) {
		TransactionXid gettXid = message.gettXid();
		TransMultiTask registerTransaction = TransManager.registerTransaction(gettXid);
		// Rollback writes nothing back on the channel, so no delayed result is sent.
		registerTransaction.rollback();
		LoggerService.info("===== handle2pcRollbackMessage success =====");
	}

	private void handle2pcCommitMessage(ChannelHandlerContext ctx, _2pcCommitMessage message) {
		TransactionXid gettXid = message.gettXid();
		TransMultiTask registerTransaction = TransManager.registerTransaction(gettXid);
		// Commit runs first; then each delayed result the transaction returns is written, in list
		// order, to the channel this commit arrived on.
		registerTransaction.commit();
		List<Signal<Object>> allDelayResult = registerTransaction.getAllDelayResult();
		for (Signal<Object> resultObj : allDelayResult) {
			LoggerService.info(" =========== delay resultObj is:{} ========== ", resultObj);
			ctx.writeAndFlush(resultObj);
		}
	}

}
