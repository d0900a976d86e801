package com.ixtavan.tianxiao.config;

import com.ixtavan.tianxiao.task.remote.gossip.config.GossiperDescriptor;
import com.ixtavan.tianxiao.task.remote.multiengine.endpoint.supervisor.DefaultEndpointSupervisor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;

/**
 * This program's node of the task engine (075 task.remote): it gossips on exportServerHost, takes tasks
 * there and on serverHost, and joins the cluster through the seeds. It starts once the context is refreshed,
 * when TaskBeanContainer holds this node's tasks, and leaves the cluster when the context closes.
 */
@Configuration
public class TaskEngineConfig {

    @Bean(destroyMethod = "stop")
    @DependsOn({"beanCache", "simpleParallelExePool"})
    public DefaultEndpointSupervisor endpointSupervisor(@Value("${task.engine.exportServerHost}") String exportServerHost,
                                                        @Value("${task.engine.serverHost}") String serverHost,
                                                        @Value("${task.engine.seeds}") String seeds,
                                                        @Value("${task.engine.clusterName}") String clusterName) {
        GossiperDescriptor.setSeeds(seeds);
        GossiperDescriptor.setClusterName(clusterName);
        DefaultEndpointSupervisor supervisor = new DefaultEndpointSupervisor();
        supervisor.setExportServerHost(exportServerHost);
        supervisor.setServerHost(serverHost);
        return supervisor;
    }

    @EventListener
    public void startEndpointSupervisor(ContextRefreshedEvent event) {
        event.getApplicationContext().getBean(DefaultEndpointSupervisor.class).init();
    }
}
