package com.ixtavan.tianxiao.task.remote;

import com.ixtavan.tianxiao.config.TaskEngineConfig;
import com.ixtavan.tianxiao.task.remote.gossip.gms.Gossiper;
import com.ixtavan.tianxiao.task.remote.multiengine.common.DisTaskPair;
import com.ixtavan.tianxiao.task.remote.multiengine.endpoint.EndpointPool;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.sql.DataSource;

import org.springframework.boot.Banner;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * A second node of the task engine in the test JVM: its own class loader gives it its own gossiper and
 * messaging singletons, and a small context gives it the engine's beans and node (the program's
 * TaskEngineConfig on the given addresses), the test task beans and the database of the settings.
 */
public class SecondNode implements AutoCloseable, Supplier<Set<InetSocketAddress>>, BiFunction<String, Object, Object> {

    private final ConfigurableApplicationContext context;

    public SecondNode(String exportServerHost, String serverHost, String seeds) {
        context = new SpringApplicationBuilder(Config.class).web(WebApplicationType.NONE).bannerMode(Banner.Mode.OFF)
                .registerShutdownHook(false).run("--task.engine.exportServerHost=" + exportServerHost,
                        "--task.engine.serverHost=" + serverHost, "--task.engine.seeds=" + seeds);
    }

    /**
     * The live members this node sees.
     */
    @Override
    public Set<InetSocketAddress> get() {
        return Gossiper.instance.getLiveEndpoints();
    }

    /**
     * Sends the task with its argument from this node to a live node it picks, and waits for the answer.
     */
    @Override
    public Object apply(String task, Object param) {
        try {
            return EndpointPool.selectEndpoint().submit(new DisTaskPair(task, param)).get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        context.close();
    }

    /**
     * Starts a node on these addresses in a class loader of its own; close() stops it.
     */
    static AutoCloseable launch(String exportServerHost, String serverHost, String seeds) throws Exception {
        String[] path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
                .split(File.pathSeparator);
        URL[] urls = new URL[path.length];
        for (int i = 0; i < path.length; i++) {
            urls[i] = new File(path[i]).toURI().toURL();
        }
        ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            return (AutoCloseable) loader.loadClass(SecondNode.class.getName())
                    .getConstructor(String.class, String.class, String.class)
                    .newInstance(exportServerHost, serverHost, seeds);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    @SuppressWarnings("unchecked")
    static Set<InetSocketAddress> liveEndpoints(AutoCloseable node) {
        return ((Supplier<Set<InetSocketAddress>>) node).get();
    }

    @SuppressWarnings("unchecked")
    static Object submit(AutoCloseable node, String task, Object param) {
        return ((BiFunction<String, Object, Object>) node).apply(task, param);
    }

    @EnableTransactionManagement
    @ComponentScan("com.ixtavan.tianxiao.task")
    @Import(TaskEngineConfig.class)
    static class Config {

        /**
         * Beans made after the node's engine take a while, as in the program's larger context.
         */
        @Bean
        @DependsOn("endpointSupervisor")
        public Object slowBean() throws InterruptedException {
            Thread.sleep(3000);
            return new Object();
        }

        @Bean
        public DataSource dataSource(Environment env) {
            return DataSourceBuilder.create().driverClassName(env.getProperty("spring.datasource.driver-class-name"))
                    .url(env.getProperty("spring.datasource.url")).username(env.getProperty("spring.datasource.username"))
                    .password(env.getProperty("spring.datasource.password")).build();
        }

        @Bean
        public DataSourceTransactionManager transactionManager(DataSource dataSource) {
            return new DataSourceTransactionManager(dataSource);
        }
    }
}
