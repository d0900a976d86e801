/*
 * Checks that the parallel pool runs this node's task beans by name. Both the bare name and the
 * name with a :2 suffix reach echo, and each result carries this node's gossip port. A task name
 * with no bean makes submit throw TaskBizException.
 */
package com.ixtavan.tianxiao.task.local.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.local.exception.TaskBizException;
import com.ixtavan.tianxiao.task.local.policy.DefautExecutePolicy;
import com.ixtavan.tianxiao.task.local.task.thread.MultiResult;
import com.ixtavan.tianxiao.task.remote.gossip.config.GossiperDescriptor;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ParallelExePoolTest {

    @Autowired
    private ParallelExePool simpleParallelExePool;

    @Test
    void runsNamedTaskBeansInProcessByNameWithOrWithoutVersion() {
        // Results are looked up by the exact names submitted, suffix included.
        MultiResult result = simpleParallelExePool.submit(DefautExecutePolicy.instance(),
                new TaskPair("engineTest.echo", "a"), new TaskPair("engineTest.echo:2", "b"));
        // Both results must end with this node's own port, so they ran in this process.
        String here = "@" + GossiperDescriptor.getExportServerAddress().getPort();
        assertEquals("a" + here, result.getResult("engineTest.echo"));
        assertEquals("b" + here, result.getResult("engineTest.echo:2"));

        assertThrows(TaskBizException.class,
                () -> simpleParallelExePool.submit(DefautExecutePolicy.instance(), new TaskPair("engineTest.none", "c")));
    }
}
