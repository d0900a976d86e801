/*
 * Server-side Netty handler that runs tasks and takes part in two-phase commit on behalf of remote
 * clients. A task command runs one task through the simpleParallelExePool bean and writes the
 * result back at once, tagged with the request's sequence id. A vote registers the transaction,
 * raises its task latch and submits the task as a transactionable pair. It then hands a waiter to
 * TransManager that sends an ACK signal once the task finishes, and stores the task result as
 * delayed under the sequence id. A later commit writes out every delayed result, so a
 * transactional caller receives its result only after commit. Gossip signals go to registered verb
 * handlers.
 */
package com.ixtavan.tianxiao.task.local.multiengine.transport.server;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.local.gossip.net.IVerbHandler;
import com.ixtavan.tianxiao.task.local.gossip.net.Message;
import com.ixtavan.tianxiao.task.local.gossip.net.MessageVerb;
import com.ixtavan.tianxiao.task.local.gossip.net.MessagingService;
import com.ixtavan.tianxiao.task.local.multiengine.task.TaskCommand;
import com.ixtavan.tianxiao.task.local.multiengine.task.TransactionableTaskPair;
import com.ixtavan.tianxiao.task.local.multiengine.transport.dto.Signal;
import com.ixtavan.tianxiao.task.local.multiengine.transport.dto.SignalType;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.managers.TransManager;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.msgs._2pcAckMessage;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.msgs._2pcCommitMessage;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.msgs._2pcRollbackMessage;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.msgs._2pcVoteMessage;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.task.local.policy.DefautExecutePolicy;
import com.ixtavan.tianxiao.task.local.task.ParallelExePool;
import com.ixtavan.tianxiao.task.local.task.thread.MultiResult;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;

import java.util.List;

/**
 * One instance is shared by all channels, so all per-request state travels through ctx and the
 * transaction objects, not through fields.
 */
@ChannelHandler.Sharable
public class TaskServerHandler extends ContextAwareInboundHandler {

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public void channelRead(ChannelHandlerContext ctx, Object msg) {
    LoggerService.info("receive a message :{} ", msg);
    if (msg instanceof Signal) {
      handleSignal(ctx, (Signal) msg);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void handleSignal(ChannelHandlerContext ctx, Signal signal) {
    switch (signal.getType()) {
      case TASK_COMMOND:
        handleTaskCommand(ctx, signal);
        break;
      case TRANS_MESSAGE_COMMIT:
        handle2pcCommitMessage(ctx, (_2pcCommitMessage) signal.getMessage());
        break;
      case TRANS_MESSAGE_ROLLBACK:
        handle2pcRollbackMessage(ctx, (_2pcRollbackMessage) signal.getMessage());
        break;
      case TRANS_MESSAGE_VOTE:
        // A vote signal carries a TaskCommand, which supplies the task, its parameters and the
        // transaction xid.
        TaskCommand command = (TaskCommand) signal.getMessage();
        _2pcVoteMessage voteMessage =
            new _2pcVoteMessage(command.getTaskBean(), command.getParams());
        voteMessage.settXid(command.getXid());
        handle2pcVoteMessage(ctx, signal.getSeqId(), command);
        break;
      case GOSSIP_MESSAGE:
        handleGossipMessage(ctx, signal);
        break;
      // SERVER_STOP, TRANS_MESSAGE_ACK and any other type are ignored on the server side.
      default:
        break;

    }
  }


  private void handleGossipMessage(ChannelHandlerContext ctx, Signal signal) {
    Message message = (Message) signal.getMessage();
    MessageVerb verb = message.getVerb();
    IVerbHandler verbHandler = MessagingService.getVerbHandler(verb);
    if (verbHandler != null) {
      LoggerService.info("receive message , doVerb with messageVerb.type :{} and message is :{} ",
          verb.name(), message);
      verbHandler.doVerb(message, null);
    } else {
      LoggerService.error("can not find VerbHander for type :{} and message:{}  ", verb.name(),
          message);
    }

  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void handleTaskCommand(ChannelHandlerContext ctx, Signal signal) {
    TaskCommand command = (TaskCommand) signal.getMessage();
    // The pool is looked up by bean name on each command through the inherited bean helper.
    ParallelExePool parallelExePool = (ParallelExePool) bean("simpleParallelExePool");
    // A command without a policy falls back to the shared default policy, and the pool's result is
    // read back as soon as submit returns.
    MultiResult results =
        parallelExePool.submit((command.getPolicy() == null ? DefautExecutePolicy.instance()
            : command.getPolicy()),
            new TaskPair[] {new TaskPair(command.getTaskBean(), new Object[] {command.getParams()})});
    // The result for the single submitted pair is found by its task name.
    Object response = results.getResult(command.getTaskBean());
    Signal<Object> resultSignal = new Signal<>(response);
    // Copying the request's sequence id lets the client store the reply under that id, as its
    // handleDefault does for any signal with a sequence id.
    resultSignal.setSeqId(signal.getSeqId());
    ctx.writeAndFlush(resultSignal);
  }

  @Override
  public void channelReadComplete(ChannelHandlerContext ctx) {
    LoggerService.debug("channelReadComplete");
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
    LoggerService.error("exceptionCaught", cause);
    ctx.close();
  }



  /**
   * Registers the vote's task under the transaction, runs it, schedules the ACK and holds the
   * task's result until the transaction commits.
   */
  private void handle2pcVoteMessage(ChannelHandlerContext ctx, long seqId, TaskCommand command) {
    TransactionXid xid = command.getXid();
    TransMultiTask registerTransaction = TransManager.registerTransaction(xid);
    // The latch is raised before the task is submitted, so the waiter scheduled below counts this
    // task among those it must wait for.
    registerTransaction.increTaskLatch();

    MultiResult results = null;
    ParallelExePool parallelExePool = (ParallelExePool) bean("simpleParallelExePool");
    results = parallelExePool.submit(
        (command.getPolicy() == null ? DefautExecutePolicy.instance() : command.getPolicy()),
        new TaskPair[] {new TransactionableTaskPair(xid, command.getTaskBean(), command.getParams())});
    // The wait is handed to TransManager as a runnable, so this event-loop call does not itself
    // wait for the task to finish.
    waitAllTaskOverAndResponseCommit(ctx, xid, registerTransaction);
    // The result is stored under the request's sequence id and is written out only in
    // handle2pcCommitMessage.
    registerTransaction.registerDelayResult(results, command.getTaskBean(), seqId);
  }


  private void waitAllTaskOverAndResponseCommit(ChannelHandlerContext ctx, TransactionXid xid,
      TransMultiTask transMultiTask) {
    TransManager.runWaitCommitTask(new Runnable() {
      @Override
      public void run() {
        boolean isCanCommit = true;
        try {
          // Any exception while waiting, such as a failed or interrupted task, turns this ACK into
          // a refusal to commit.
          transMultiTask.waitCurrentTaskExecuteOver();
        } catch (Exception e) {
          isCanCommit = false;
        }
        _2pcAckMessage response = _2pcAckMessage.instance(isCanCommit);
        response.settXid(xid);
        @SuppressWarnings({"rawtypes", "unchecked"})
        Signal<_2pcAckMessage> signal = new Signal<>(response);
        // The ACK type sends the signal to the client's ack path, which reports success or failure
        // to TransCoordinator by xid.
        signal.setType(SignalType.TRANS_MESSAGE_ACK);
        LoggerService.info("send TRANS_MESSAGE_ACK:{} to client ", signal);
        ctx.writeAndFlush(signal);
      }
    });
  }

  private void handle2pcRollbackMessage(ChannelHandlerContext ctx, _2pcRollbackMessage message) {
    TransactionXid xid = message.gettXid();
    TransMultiTask registerTransaction = TransManager.registerTransaction(xid);
    // Rollback sends nothing back to the client, so the delayed results held by the transaction
    // are not written.
    registerTransaction.rollback();
    LoggerService.info("===== handle2pcRollbackMessage success =====");
  }

  private void handle2pcCommitMessage(ChannelHandlerContext ctx, _2pcCommitMessage message) {
    TransactionXid xid = message.gettXid();
    TransMultiTask registerTransaction = TransManager.registerTransaction(xid);
    // Commit happens before the delayed results are flushed, so clients never see a result from a
    // transaction that has not committed.
    registerTransaction.commit();

    List<Signal<Object>> allDelayResult = registerTransaction.getAllDelayResult();
    // Each delayed result is already a Signal carrying its original sequence id, so it is written
    // as is.
    for (Signal<Object> resultObj : allDelayResult) {
      LoggerService.info(" =========== delay resultObj is:{} ========== ", resultObj);
      ctx.writeAndFlush(resultObj);
    }
  }


}
