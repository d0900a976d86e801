/*
 * Runs this Spring Boot node alongside a second engine node started on the same host at this
 * node's export port plus 100, and checks four things: remote task dispatch, two-phase commit
 * across a local and a remote participant, gossip liveness across stops and restarts, and that
 * MessagingService can listen again. The tests run in @Order sequence and share the secondNode
 * field. A test that stops the node sets it to null, later tests relaunch it when null, and
 * @AfterAll closes whatever is still running. Rows and org ids are random so reruns against a kept
 * database do not collide.
 */
package com.ixtavan.tianxiao.task.remote;

import static com.ixtavan.tianxiao.biz.tasks.TeacherInfoDocumentTaskServiceTest.teacher;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.Await;
import com.ixtavan.tianxiao.biz.tasks.queryParam.CreateTeacherRequest;
import com.ixtavan.tianxiao.dal.activity.mongo.MongoDBOperator;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.task.local.exception.TaskBizException;
import com.ixtavan.tianxiao.task.local.policy.DefautExecutePolicy;
import com.ixtavan.tianxiao.task.local.task.ParallelExePool;
import com.ixtavan.tianxiao.task.local.task.thread.MultiResult;
import com.ixtavan.tianxiao.task.remote.gossip.config.GossiperDescriptor;
import com.ixtavan.tianxiao.task.remote.gossip.gms.EndpointState;
import com.ixtavan.tianxiao.task.remote.gossip.gms.Gossiper;
import com.ixtavan.tianxiao.task.remote.gossip.net.MessagingService;
import com.ixtavan.tianxiao.task.remote.multiengine.common.DisTaskPair;
import com.ixtavan.tianxiao.task.remote.multiengine.endpoint.EndpointPool;
import com.ixtavan.tianxiao.task.remote.multiengine.task.LocalTransactionTaskPair;
import com.ixtavan.tianxiao.task.remote.multiengine.task.TransactionableTaskPair;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.client.TaskClient;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.managers.TransCoordinator;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.TransactionXid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.bson.BasicBSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The program's node and a second node on other local ports: remote calls, 2PC and gossip membership.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TaskEngineClusterTest {

    /**
     * Task name used by both the local and the remote transaction participant; the commit test
     * expects each participant's result to be the id it was given.
     */
    private static final String WRITE_ROW = "engineTest.writeRow";

    @Autowired
    private ParallelExePool simpleParallelExePool;

    @Autowired
    private DataSource dataSource;

    @Autowired
    private OrgTeacherDao orgTeacherDao;

    @Autowired
    private TeacherDao teacherDao;

    @Autowired
    private MongoDBOperator mongoDBOperator;

    private JdbcTemplate jdbcTemplate;

    /**
     * This node's gossip export address; every other node is placed relative to it.
     */
    private InetSocketAddress node1;

    private InetSocketAddress node2;

    /**
     * Handle of the running second node, or null after a test has stopped it.
     */
    private AutoCloseable secondNode;

    @BeforeAll
    void startSecondNode() throws Exception {
        jdbcTemplate = new JdbcTemplate(dataSource);
        // IF NOT EXISTS lets the suite rerun against a database that already has the table.
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS yunying.task_engine_test (id BIGINT PRIMARY KEY)");
        node1 = GossiperDescriptor.getExportServerAddress();
        // Example: with an export port of 9000, node2 is 9100, its second address is 9101, and the
        // third launch argument is this node at 9000.
        node2 = new InetSocketAddress(node1.getHostString(), node1.getPort() + 100);
        secondNode = SecondNode.launch(node1.getHostString() + ":" + node2.getPort(),
                node1.getHostString() + ":" + (node2.getPort() + 1), node1.getHostString() + ":" + node1.getPort());
        // Without this wait, the first test could reach EndpointPool before gossip has reported
        // node2 live.
        Await.until(() -> Gossiper.instance.getLiveEndpoints().contains(node2), 20);
    }

    @AfterAll
    void stopSecondNode() throws Exception {
        if (secondNode != null) {
            secondNode.close();
        }
    }

    @Test
    @Order(1)
    void taskRunsOnTheOtherNodeAndItsAnswerComesBack() throws Exception {
        // node2 is the only other live node here, so the echo answer must carry node2's port.
        TaskClient client = EndpointPool.selectEndpoint();
        assertEquals("hi@" + node2.getPort(), client.submit(new DisTaskPair("engineTest.echo", "hi")).get(10, TimeUnit.SECONDS));
    }

    @Test
    @Order(2)
    void transactionCommitsWhenAllParticipantsAck() throws Exception {
        long local = newId();
        long remote = newId();
        // Both participants below share this xid; endTrans is called only after both have been
        // registered and submitted.
        TransactionXid xid = TransCoordinator.beginTrans();
        MultiResult localResult = simpleParallelExePool.submit(DefautExecutePolicy.instance(),
                new LocalTransactionTaskPair(xid, WRITE_ROW, local));
        Future<Object> remoteResult = submitRemote(new TransactionableTaskPair(xid, WRITE_ROW, remote));
        TransCoordinator.endTrans();

        assertEquals(local, localResult.getResult(WRITE_ROW));
        assertEquals(remote, remoteResult.get(10, TimeUnit.SECONDS));
        // Both ids must be present after the commit, one written here and one on node2.
        assertEquals(2, countRows(local, remote));
    }

    @Test
    @Order(3)
    void transactionRollsBackWhenOneParticipantRefuses() {
        long local = newId();
        TransactionXid xid = TransCoordinator.beginTrans();
        MultiResult localResult = simpleParallelExePool.submit(DefautExecutePolicy.instance(),
                new LocalTransactionTaskPair(xid, WRITE_ROW, local));
        // The remote participant refuses, so the coordinator has to roll back the local
        // participant too.
        submitRemote(new TransactionableTaskPair(xid, "engineTest.refuse", local));
        TransCoordinator.endTrans();

        assertThrows(TaskBizException.class, () -> localResult.getResult(WRITE_ROW));
        // Passing the same id twice makes IN (?, ?) count one row, so 0 means the local write was
        // undone.
        assertEquals(0, countRows(local, local));
    }

    /**
     * Shares order 3 with the refusal test, so the annotation does not fix which of the two runs
     * first; neither depends on the other.
     */
    @Test
    @Order(3)
    void theTeacherDocumentTaskSentFromTheSecondNodeRunsHere() throws Exception {
        // orgB = orgA + 1 stays below 9_000_000_001, well inside long, and a random range keeps
        // these orgs apart from other runs.
        long orgA = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        long orgB = orgA + 1;
        teacher(orgTeacherDao, teacherDao, orgA, orgA, "张三", 0);
        teacher(orgTeacherDao, teacherDao, orgB, orgB, "王五", 0);
        // The task is sent from the second node, so that node must already see this node as live.
        Await.until(() -> SecondNode.liveEndpoints(secondNode).contains(node1), 20);

        SecondNode.submit(secondNode, "createTeacherInfoDocumentTask", CreateTeacherRequest.crerate(Arrays.asList(orgA, orgB)));
        assertEquals(Arrays.asList("张三", "王五"), Arrays.asList(documentName(orgA), documentName(orgB)));
    }

    @SuppressWarnings("rawtypes")
    private String documentName(long orgId) {
        // get(0) throws when no document matches, which fails the test; the "name" field is cast
        // to String.
        return (String) mongoDBOperator.searchObjs("orgTeacherDocuments", new BasicBSONObject("orgId", orgId), Map.class)
                .get(0).get("name");
    }

    @Test
    @Order(4)
    void nodesLearnOfEachOtherAndAStoppedNodeIsMarkedDown() throws Exception {
        assertTrue(Gossiper.instance.getEndpointStateForEndpoint(node2).isAlive());
        Await.until(() -> SecondNode.liveEndpoints(secondNode).contains(node1), 20);

        // Nulling the handle tells @AfterAll and later tests that the node is stopped.
        secondNode.close();
        secondNode = null;
        Await.until(() -> !Gossiper.instance.getEndpointStateForEndpoint(node2).isAlive(), 20);
        assertFalse(Gossiper.instance.getLiveEndpoints().contains(node2));
    }

    @Test
    @Order(5)
    void aNodeThatAnnouncedItsShutdownStaysDownUntilItRestarts() throws Exception {
        String[] addresses = {node1.getHostString() + ":" + node2.getPort(), node1.getHostString() + ":" + (node2.getPort() + 1),
                node1.getHostString() + ":" + node1.getPort()};
        // Relaunch only if the previous test left the node stopped.
        if (secondNode == null) {
            secondNode = SecondNode.launch(addresses[0], addresses[1], addresses[2]);
        }
        Await.until(() -> Gossiper.instance.getLiveEndpoints().contains(node2), 20);
        Await.until(() -> SecondNode.liveEndpoints(secondNode).contains(node1), 20);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Serializing and deserializing produces a separate copy of node2's last known state, so
        // later changes to the live entry do not alter it.
        EndpointState.serializer().serialize(Gossiper.instance.getEndpointStateForEndpoint(node2), new DataOutputStream(bytes));
        EndpointState lastHeartbeat = EndpointState.serializer().deserialize(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        secondNode.close();
        secondNode = null;
        Await.until(() -> !Gossiper.instance.getEndpointStateForEndpoint(node2).isAlive(), 5);
        // a peer passes on a later heartbeat of the stopped node's generation
        lastHeartbeat.getHeartBeatState().setVersion(Gossiper.instance.getMaxEndpointStateVersion(
                Gossiper.instance.getEndpointStateForEndpoint(node2)) + 1);
        // This state carries the stopped node's old generation with a version above any version
        // known for node2, yet node2 must stay down.
        Gossiper.instance.applyStateLocally(Collections.singletonMap(node2, lastHeartbeat));
        assertFalse(Gossiper.instance.getEndpointStateForEndpoint(node2).isAlive());
        // With node2 down there is no other live node, so no address can be selected.
        assertNull(Gossiper.instance.selectLiveInetSocketAddress());

        // A fresh launch must make node2 live again and able to run tasks.
        secondNode = SecondNode.launch(addresses[0], addresses[1], addresses[2]);
        Await.until(() -> Gossiper.instance.getLiveEndpoints().contains(node2), 20);
        assertEquals("hi@" + node2.getPort(), EndpointPool.selectEndpoint().submit(new DisTaskPair("engineTest.echo", "hi"))
                .get(10, TimeUnit.SECONDS));
    }

    @Test
    @Order(6)
    void aNodeThatStartsAfterAnotherStoppedMarksTheStoppedOneDown() throws Exception {
        String host = node1.getHostString();
        if (secondNode == null) {
            secondNode = SecondNode.launch(host + ":" + node2.getPort(), host + ":" + (node2.getPort() + 1), host + ":" + node1.getPort());
        }
        Await.until(() -> Gossiper.instance.getLiveEndpoints().contains(node2), 20);
        secondNode.close();
        secondNode = null;
        // Wait until this node has dropped node2 before starting the third node, so the third node
        // learns of node2 only as a stopped peer.
        Await.until(() -> !Gossiper.instance.getLiveEndpoints().contains(node2), 20);

        // The third node takes node2's ports plus 100 and 101 and points at this node;
        // try-with-resources closes it when the waits end or fail.
        try (AutoCloseable thirdNode = SecondNode.launch(host + ":" + (node2.getPort() + 100), host + ":" + (node2.getPort() + 101),
                host + ":" + node1.getPort())) {
            // it learns the stopped node from the program's table, then hears nothing of it
            Await.until(() -> SecondNode.liveEndpoints(thirdNode).contains(node2), 20);
            // The longer limit of 30 allows for the third node first seeing node2 live and then
            // timing it out.
            Await.until(() -> !SecondNode.liveEndpoints(thirdNode).contains(node2), 30);
        }
    }

    @Test
    @Order(7)
    void aRestartedNodeIsPickedOnlyOnceItHasItsTasks() throws Exception {
        String host = node1.getHostString();
        // node2 was stopped in the previous test, so no live endpoint should remain.
        Await.until(() -> Gossiper.instance.getLiveEndpoints().isEmpty(), 20);
        // The launch runs on another thread so this thread can poll while node2 is starting;
        // shutdown lets that thread end once the launch returns.
        ExecutorService launcher = Executors.newSingleThreadExecutor();
        Future<AutoCloseable> restarted = launcher.submit(() -> SecondNode.launch(host + ":" + node2.getPort(),
                host + ":" + (node2.getPort() + 1), host + ":" + node1.getPort()));
        launcher.shutdown();
        int calls = 0;
        long end = System.currentTimeMillis() + 40_000;
        // Keep polling until the launch has returned and at least one call was made, or until 40
        // seconds have passed.
        while ((!restarted.isDone() || calls == 0) && System.currentTimeMillis() < end) {
            // Whenever node2 counts as live, even mid-start, it must already answer the echo task
            // within 10 seconds.
            if (Gossiper.instance.getLiveEndpoints().contains(node2)) {
                assertEquals("hi@" + node2.getPort(), EndpointPool.selectEndpoint().submit(new DisTaskPair("engineTest.echo", "hi"))
                        .get(10, TimeUnit.SECONDS));
                calls++;
            }
            Thread.sleep(50);
        }
        // get rethrows any launch failure, and storing the handle lets @AfterAll close the node.
        secondNode = restarted.get();
        assertTrue(calls > 0);
    }

    @Test
    @Order(8)
    void theMessagingServiceListensAgainEachTimeAfterItsConnectionsWereShutDown() throws Exception {
        // Building an instance through the private constructor keeps this test apart from the
        // instance the running node uses.
        Constructor<MessagingService> constructor = MessagingService.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        MessagingService service = constructor.newInstance();
        // Port node2 + 300 lies clear of the ports taken by node2 (+0, +1) and the third node
        // (+100, +101).
        Set<InetSocketAddress> address = Collections.singleton(new InetSocketAddress(node1.getHostString(), node2.getPort() + 300));
        // Three listen and shutdown rounds; the test passes only if listen never throws on a port
        // released by shutdownAllConnections.
        for (int i = 0; i < 3; i++) {
            service.listen(address);
            service.shutdownAllConnections();
        }
    }

    private Future<Object> submitRemote(TransactionableTaskPair pair) {
        TaskClient client = EndpointPool.selectEndpoint();
        // The pair is registered with its client before it is submitted, so the coordinator knows
        // this participant when endTrans runs.
        TransCoordinator.submitTransTask(Collections.singletonMap(pair, client));
        return client.submit(pair);
    }

    private int countRows(long id1, long id2) {
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM yunying.task_engine_test WHERE id IN (?, ?)",
                Integer.class, id1, id2);
    }

    private static long newId() {
        // Gives a positive id, from 1 to Long.MAX_VALUE - 1.
        return ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
    }
}
