package com.ixtavan.tianxiao.task.remote.multiengine.transport.server;

import com.ixtavan.tianxiao.task.local.initService.BeanCache;

import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * A Netty handler that reaches the beans of the program's Spring context.
 */
public abstract class ContextAwareInboundHandler extends ChannelInboundHandlerAdapter {

    protected Object bean(String name) {
        return BeanCache.getBean(name);
    }
}
