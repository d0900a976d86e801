package com.ixtavan.tianxiao.task.remote.multiengine.transport.client;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.remote.multiengine.codec.bytebuf.ByteCodecFactory;
import com.ixtavan.tianxiao.task.remote.multiengine.codec.bytebuf.DefaultByteCodecFactory;
import com.ixtavan.tianxiao.task.remote.multiengine.endpoint.HostConf;
import com.ixtavan.tianxiao.task.remote.multiengine.task.TaskCommand;
import com.ixtavan.tianxiao.task.remote.multiengine.task.TransactionableTaskPair;
import com.ixtavan.tianxiao.task.remote.multiengine.task.taskSubmitHandlers.DefaultTaskSubmitHandler;
import com.ixtavan.tianxiao.task.remote.multiengine.task.taskSubmitHandlers.SubmitTaskHandler;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.SequenceIdGen;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.dto.Signal;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.dto.SignalType;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * The connection of this node to one task server (one per remote endpoint, see OutboundTcpConnectionPool).
 * It connects on first use and again after the connection is lost or closed.
 */
public class TaskClient {

    private static final EventLoopGroup group = new NioEventLoopGroup(0, new DefaultThreadFactory("task-client", true));

    private static final ByteCodecFactory codecFactory = new DefaultByteCodecFactory();

    private final HostConf hostConf;

    private final String sessionKey = UUID.randomUUID().toString();

    private final SequenceIdGen seqIdGen = new SequenceIdGen();

    private final SubmitTaskHandler submitTaskHandler = new DefaultTaskSubmitHandler();

    private Channel channel;

    /**
     * The stand-in for this node among a transaction's participants (TransCoordinator.LOCAL_TASK_CLIENT);
     * it has no host and sends nothing.
     */
    public TaskClient() {
        this(null);
    }

    public TaskClient(HostConf hostConf) {
        this.hostConf = hostConf;
    }

    public HostConf getHostConf() {
        return hostConf;
    }

    public void onewaySend(Signal<?> signal) {
        channel().writeAndFlush(signal);
    }

    /**
     * Sends the task to the server's node and gives the future of its answer. A TransactionableTaskPair
     * goes as its transaction's vote, and its answer comes once the transaction commits; any other pair
     * (e.g. a DisTaskPair) as a task command. A pair carries one argument, its first. A failure to send
     * goes to the SubmitTaskHandler (a transactional pair then fails its transaction) and fails the future.
     */
    public Future<Object> submit(TaskPair taskPair) {
        long seqId = seqIdGen.genId();
        CompletableFuture<Object> answer = TaskClientContext.waitSessionResult(sessionKey, seqId);
        Object param = taskPair.field2 == null || taskPair.field2.length == 0 ? null : taskPair.field2[0];
        TaskCommand command = new TaskCommand(taskPair.field1, param, null, null);
        Signal<TaskCommand> signal = new Signal<>(command);
        signal.setSeqId(seqId);
        if (taskPair instanceof TransactionableTaskPair) {
            command.setXid(((TransactionableTaskPair) taskPair).getTransactionXid());
            signal.setType(SignalType.TRANS_MESSAGE_VOTE);
        }
        try {
            channel().writeAndFlush(signal).addListener((ChannelFutureListener) future -> {
                if (future.isSuccess()) {
                    submitTaskHandler.onSuccess(taskPair);
                } else {
                    failSubmit(taskPair, answer, future.cause());
                }
            });
        } catch (Exception e) {
            failSubmit(taskPair, answer, e);
        }
        return answer;
    }

    private void failSubmit(TaskPair taskPair, CompletableFuture<Object> answer, Throwable cause) {
        submitTaskHandler.onFailure(taskPair, cause instanceof Exception ? (Exception) cause : new Exception(cause));
        answer.completeExceptionally(cause);
    }

    private synchronized Channel channel() {
        if (channel == null || !channel.isActive()) {
            channel = new Bootstrap().group(group).channel(NioSocketChannel.class)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 3000)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(codecFactory.getDecoder(), codecFactory.getEncoder(),
                                    new TaskClientHandler(sessionKey));
                        }
                    }).connect(hostConf.getHost(), hostConf.getPort()).syncUninterruptibly().channel();
        }
        return channel;
    }

    /**
     * Closes the connection; the next send opens a new one.
     */
    public synchronized void close() {
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }

    @Override
    public String toString() {
        return "TaskClient[" + hostConf + "]";
    }
}
