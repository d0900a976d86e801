/*
 * Task beans registered under the names the engine tests submit. echo tags its text with the
 * gossip port of the node that ran it, so a caller can tell where it ran. writeRow inserts the id
 * into yunying.task_engine_test inside a transaction and returns it, and refuse always throws.
 */
package com.ixtavan.tianxiao.task;

import com.ixtavan.tianxiao.task.local.annotation.TaskBean;
import com.ixtavan.tianxiao.task.local.annotation.TaskService;
import com.ixtavan.tianxiao.task.remote.gossip.config.GossiperDescriptor;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * Task beans of the engine's tests, on every node.
 */
@TaskService
public class EngineTestTasks {

    private final JdbcTemplate jdbcTemplate;

    public EngineTestTasks(DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    /**
     * The text and the gossip port of the node that ran it.
     */
    @TaskBean("engineTest.echo")
    public String echo(String text) {
        // Text a on a node exporting port 7000 gives a@7000.
        return text + "@" + GossiperDescriptor.getExportServerAddress().getPort();
    }

    @TaskBean("engineTest.writeRow")
    @Transactional
    public Long writeRow(Long id) {
        // Runs inside the @Transactional call, so an exception thrown within it rolls the insert
        // back.
        jdbcTemplate.update("INSERT INTO yunying.task_engine_test (id) VALUES (?)", id);
        return id;
    }

    @TaskBean("engineTest.refuse")
    public Long refuse(Long id) {
        throw new IllegalStateException("refused " + id);
    }
}
