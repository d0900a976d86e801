package com.ixtavan.tianxiao.task.local.initService;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives code that Spring does not create (task wrappers, Netty handlers, messages) the beans of the context.
 */
@Component
public class BeanCache implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    /**
     * The bean of that type, or null when the context has none (or is not up yet).
     */
    public static <T> T getBean(Class<T> type) {
        return context == null ? null : context.getBeanProvider(type).getIfAvailable();
    }

    public static Object getBean(String name) {
        return context.getBean(name);
    }
}
