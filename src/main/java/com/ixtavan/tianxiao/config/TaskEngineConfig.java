package com.ixtavan.tianxiao.config;

import com.ixtavan.tianxiao.task.remote.gossip.config.GossiperDescriptor;
import com.ixtavan.tianxiao.task.remote.multiengine.endpoint.supervisor.DefaultEndpointSupervisor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

/**
 * This program's node of the task engine (075 task.remote): it gossips on exportServerHost, takes tasks
 * there and on serverHost, and joins the cluster through the seeds. It starts with the context and leaves
 * the cluster when the context closes.
 */
@Configuration
public class TaskEngineConfig {

    @Bean(initMethod = "init", destroyMethod = "stop")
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
}
