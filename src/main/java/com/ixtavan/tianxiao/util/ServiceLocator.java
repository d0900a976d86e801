/*
 * Keeps the Spring context in a static field once Spring sets it on this bean, so static code can
 * look up beans by name.
 */
package com.ixtavan.tianxiao.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Static access to the program's Spring context, for code that is not itself a bean.
 */
@Component
public class ServiceLocator implements ApplicationContextAware {

    private static volatile ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    public static Object getBean(String name) {
        // Lookups made before Spring has set the context fail here with a clear message.
        if (context == null) {
            throw new IllegalStateException("Spring context not set yet");
        }
        return context.getBean(name);
    }
}
