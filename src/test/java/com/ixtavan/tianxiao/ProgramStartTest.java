/*
 * Starts the whole program on a random port and checks two things a running instance shows. The
 * monitor endpoint must answer code 0 to both a GET and a POST. A background thread must keep
 * committing two Solr collections, which the test sees through the commit counters in Solr's core
 * metrics. The commit check polls through Await, so it passes as soon as both counters have moved
 * instead of waiting a fixed time.
 */
package com.ixtavan.tianxiao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ProgramStartTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void monitorAnswersSuccessToGetAndPost() {
        assertEquals(0, rest.getForObject("/monitor/index.task", Map.class).get("code"));
        assertEquals(0, rest.postForObject("/monitor/index.task?taskId=7", null, Map.class).get("code"));
    }

    @Test
    void theSolrCommitThreadCommitsTheCollections() throws Exception {
        List<Long> before = solrCommits();
        // Both counters must rise above their first reading. If only one collection has moved,
        // polling goes on until the 15 seconds are up, and the assertion below then prints both
        // readings.
        List<Long> after = Await.until(ProgramStartTest::solrCommits,
                now -> now.get(0) > before.get(0) && now.get(1) > before.get(1), 15);
        assertTrue(after.get(0) > before.get(0) && after.get(1) > before.get(1), before + " -> " + after);
    }

    /** The commits that crm_students and student_course of the Solr stand-in took, from its metrics. */
    @SuppressWarnings("unchecked")
    private static List<Long> solrCommits() throws Exception {
        // The metrics answer nests core name, then metric name, then a map of figures, and only
        // the "count" figure is used. The prefix parameter asks Solr for the commit metric alone.
        Map<String, Map<String, Map<String, Number>>> metrics = (Map<String, Map<String, Map<String, Number>>>) JacksonUtil
                .str2Obj(HttpClientUtils.doGet("http://127.0.0.1:8983/solr/admin/metrics?group=core"
                        + "&prefix=UPDATE.updateHandler.commits", null), Map.class).get("metrics");
        // Index 0 of the result is crm_students and index 1 is student_course, which is the order
        // the test above compares.
        return Stream.of("crm_students", "student_course").map(c -> metrics.get("solr.core." + c + ".shard1.replica_n1")
                .get("UPDATE.updateHandler.commits").get("count").longValue()).collect(Collectors.toList());
    }
}
