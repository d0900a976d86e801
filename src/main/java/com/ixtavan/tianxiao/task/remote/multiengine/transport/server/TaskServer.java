/*
 * Runs a Netty server on one host and port. start builds a one-thread boss group to accept
 * connections and a worker group to serve them, then gives each accepted socket a pipeline of the
 * codec factory's decoder and encoder followed by the handler, which is one instance shared by
 * every connection. stop closes the bound channel and shuts both groups down. It expects start to
 * have run first, because the groups it shuts down are created there. Both methods lock on the
 * server instance.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transport.server;

import com.ixtavan.tianxiao.task.remote.multiengine.codec.bytebuf.ByteCodecFactory;
import com.ixtavan.tianxiao.task.remote.multiengine.endpoint.HostConf;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * A node's Netty server on one address: takes gossip messages, task commands and the 2PC messages of
 * the other nodes and hands them to the handler.
 */
public class TaskServer {

    private final HostConf hostConf;

    private final ChannelHandler handler;

    private final ByteCodecFactory codecFactory;

    private EventLoopGroup bossGroup;

    private EventLoopGroup workerGroup;

    private Channel channel;

    public TaskServer(HostConf hostConf, ChannelHandler handler, ByteCodecFactory codecFactory) {
        this.hostConf = hostConf;
        this.handler = handler;
        this.codecFactory = codecFactory;
    }

    /**
     * Binds the address; a failure to bind is thrown.
     */
    public synchronized void start() {
        bossGroup = new NioEventLoopGroup(1, new DefaultThreadFactory("task-server-boss", true));
        // A thread count of 0 makes Netty pick its default size. The flag true makes the threads
        // daemons, so they do not keep the JVM alive.
        workerGroup = new NioEventLoopGroup(0, new DefaultThreadFactory("task-server-worker", true));
        // syncUninterruptibly blocks until the bind finishes and rethrows a bind failure to the
        // caller of start.
        channel = new ServerBootstrap().group(bossGroup, workerGroup).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Order matters: inbound bytes pass through the decoder before they reach
                        // the handler, and outbound objects go through the encoder.
                        ch.pipeline().addLast(codecFactory.getDecoder(), codecFactory.getEncoder(), handler);
                    }
                }).bind(hostConf.getHost(), hostConf.getPort()).syncUninterruptibly().channel();
        LoggerService.info("task server listens on :{} ", hostConf);
    }

    public synchronized void stop() {
        if (channel != null) {
            channel.close().syncUninterruptibly();
        }
        // A quiet period of 0 and a one-second timeout let each group stop almost at once.
        bossGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS);
        workerGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS);
        LoggerService.info("task server on :{} stopped ", hostConf);
    }

    public HostConf getHostConf() {
        return hostConf;
    }

    @Override
    public String toString() {
        return "TaskServer[" + hostConf + "]";
    }
}
