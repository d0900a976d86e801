/*
 * Spring builds this bean with every AbstractProcessor bean and groups them by topic, then calls
 * start at startup and stop at shutdown as a SmartLifecycle. start asks the database for its
 * current binlog file and position, wires a canal MysqlEventParser with an in-memory position
 * store, and hands each parsed batch to dispatch through the event sink. dispatch turns ROWDATA
 * entries of known topics into ChangedRows and calls the processors on the parser's thread. The
 * processors map is filled only in the constructor and read afterwards; running is the only state
 * stop changes.
 */
package com.ixtavan.tianxiao.databus;

import com.alibaba.otter.canal.common.alarm.LogAlarmHandler;
import com.alibaba.otter.canal.parse.inbound.mysql.MysqlEventParser;
import com.alibaba.otter.canal.parse.index.MemoryLogPositionManager;
import com.alibaba.otter.canal.parse.support.AuthenticationInfo;
import com.alibaba.otter.canal.protocol.CanalEntry;
import com.alibaba.otter.canal.protocol.position.EntryPosition;
import com.alibaba.otter.canal.sink.AbstractCanalEventSink;
import com.ixtavan.databus.AbstractProcessor;
import com.ixtavan.databus.ChangedRow;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.SmartLifecycle;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Feeds the database-change processors (AbstractProcessor beans): canal's MySQL event parser reads the
 * MariaDB binlog (ROW format, see scripts/services.sh) from the position the server is at when the program
 * starts, and each transaction's changed rows of a processor's topic ("catalog.table") go to it as
 * ChangedRows (canal's own table filter needs a newer guava than the program's, so rows of other tables are
 * dropped here). The server is the one of the settings databus.host/port/username/password; the reader
 * registers as a replica with a random server id. Rows that a processor did not take are read again. Without a
 * binlog no rows are fed (logged).
 */
@Component
public class BinlogDatabus implements SmartLifecycle {

    private static final Logger log = LoggerFactory.getLogger(BinlogDatabus.class);

    /**
     * Topic ("schema.table") to its processors, in the order of the injected bean list; two
     * processors of the same topic share one list.
     */
    private final Map<String, List<AbstractProcessor>> processors = new HashMap<>();
    private final DataSource dataSource;
    private final String host;
    private final int port;
    private final String username;
    private final String password;
    /**
     * Null until start reaches the binlog, so stop must check it.
     */
    private MysqlEventParser parser;
    /**
     * volatile because Spring may read isRunning from a thread other than the one that called
     * start or stop.
     */
    private volatile boolean running;

    public BinlogDatabus(List<AbstractProcessor> processorBeans, DataSource dataSource, @Value("${databus.host}") String host,
            @Value("${databus.port}") int port, @Value("${databus.username}") String username,
            @Value("${databus.password}") String password) {
        // Groups processors by their topic once; the map is not changed after construction.
        for (AbstractProcessor processor : processorBeans) {
            processors.computeIfAbsent(processor.topic(), t -> new ArrayList<>()).add(processor);
        }
        this.dataSource = dataSource;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    @Override
    public void start() {
        // Set before the early returns, so Spring counts the bean as running and still calls stop
        // even when nothing is read.
        running = true;
        if (processors.isEmpty()) {
            return;
        }
        // SHOW MASTER STATUS returns no row when the server writes no binlog; otherwise its first
        // row gives the current File and Position.
        List<Map<String, Object>> status = new JdbcTemplate(dataSource).queryForList("SHOW MASTER STATUS");
        if (status.isEmpty()) {
            log.warn("[Databus] the database writes no binlog: the processors of {} get no changes", processors.keySet());
            return;
        }
        // Reading starts at the current end of the binlog, so changes made before start are never
        // fed. Position arrives as some Number type and is widened through longValue.
        EntryPosition start = new EntryPosition((String) status.get(0).get("File"), ((Number) status.get(0).get("Position")).longValue());
        // Positions are kept in memory only, so after a restart reading begins again from SHOW
        // MASTER STATUS, not from where it stopped.
        MemoryLogPositionManager positions = new MemoryLogPositionManager();
        // The canal lifecycle parts must be started before the parser uses them.
        positions.start();
        LogAlarmHandler alarms = new LogAlarmHandler();
        alarms.start();
        parser = new MysqlEventParser();
        parser.setDestination("tianxiao");
        // The random id lies between 100000 and 2147483646, inside the 32-bit server id range,
        // which makes a clash with another replica's id unlikely.
        parser.setSlaveId(ThreadLocalRandom.current().nextLong(100_000, Integer.MAX_VALUE));
        parser.setConnectionCharset("UTF-8");
        parser.setMasterInfo(new AuthenticationInfo(new InetSocketAddress(host, port), username, password));
        parser.setMasterPosition(start);
        parser.setEnableTsdb(false);
        parser.setDetectingEnable(false);
        // Parsing stays sequential, so batches reach dispatch one after another.
        parser.setParallel(false);
        parser.setLogPositionManager(positions);
        parser.setAlarmHandler(alarms);
        // The sink's boolean result is what dispatch returns.
        parser.setEventSink(new AbstractCanalEventSink<List<CanalEntry.Entry>>() {
            @Override
            public boolean sink(List<CanalEntry.Entry> entries, InetSocketAddress address, String destination) {
                return dispatch(entries);
            }
        });
        // Reading runs on the parser's own threads; start returns once the parser is started.
        parser.start();
        log.info("[Databus] reading the binlog of {}:{} from {}:{} for {}", host, port, start.getJournalName(), start.getPosition(),
                processors.keySet());
    }

    /**
     * Hands each processor the rows of its topic among the entries, in order; false when one did not take them,
     * so that the parser reads them again.
     */
    boolean dispatch(List<CanalEntry.Entry> entries) {
        // Stays true unless at least one processor returns false.
        boolean taken = true;
        // Insertion order keeps topics in the order they first appear in the batch, and each list
        // keeps the rows in entry order.
        Map<String, List<ChangedRow>> rowsByTopic = new LinkedHashMap<>();
        for (CanalEntry.Entry entry : entries) {
            // Transaction begin and end entries carry no rows and are skipped.
            if (entry.getEntryType() != CanalEntry.EntryType.ROWDATA) {
                continue;
            }
            // Builds the key processors are grouped by, for example yunying.org_wechat_fans for
            // the fans table; entries of any other table are dropped here.
            String topic = entry.getHeader().getSchemaName() + "." + entry.getHeader().getTableName();
            if (!processors.containsKey(topic)) {
                continue;
            }
            CanalEntry.RowChange change;
            try {
                // A payload that cannot be parsed is logged and skipped; the rest of the batch
                // still goes on.
                change = CanalEntry.RowChange.parseFrom(entry.getStoreValue());
            } catch (InvalidProtocolBufferException e) {
                log.error("[Databus] unreadable row change of {}", topic, e);
                continue;
            }
            for (CanalEntry.RowData row : change.getRowDatasList()) {
                Map<String, String> before = columns(row.getBeforeColumnsList());
                Map<String, String> after = columns(row.getAfterColumnsList());
                // Columns were upper-cased, so this matches an id column in any case. An insert
                // carries only after columns and a delete only before ones, hence the fallback; a
                // row with neither gets a null id.
                String id = after.containsKey("ID") ? after.get("ID") : before.get("ID");
                rowsByTopic.computeIfAbsent(topic, t -> new ArrayList<>())
                        .add(new ChangedRow(change.getEventType(), id == null ? null : Long.valueOf(id), before, after));
            }
        }
        // Every processor of a topic gets the same list, even after an earlier one returned false.
        for (Map.Entry<String, List<ChangedRow>> rows : rowsByTopic.entrySet()) {
            for (AbstractProcessor processor : processors.get(rows.getKey())) {
                try {
                    if (!processor.handle(rows.getValue())) {
                        log.warn("[Databus] {} did not take {} rows of {}", processor.getClass().getSimpleName(), rows.getValue().size(),
                                rows.getKey());
                        taken = false;
                    }
                } catch (RuntimeException e) {
                    log.error("[Databus] {} failed on rows of {}", processor.getClass().getSimpleName(), rows.getKey(), e);
                }
            }
        }
        return taken;
    }

    /**
     * Upper-cases the names so lookups such as ID do not depend on the schema's case. A SQL NULL
     * is stored as a null value under its name, so containsKey still finds the column. If two
     * names differ only in case, the later one wins.
     */
    private static Map<String, String> columns(List<CanalEntry.Column> columns) {
        Map<String, String> values = new LinkedHashMap<>();
        for (CanalEntry.Column column : columns) {
            values.put(column.getName().toUpperCase(), column.getIsNull() ? null : column.getValue());
        }
        return values;
    }

    @Override
    public void stop() {
        // Cleared first, so isRunning reads false even if stopping the parser fails.
        running = false;
        // parser is null when start returned early, when there are no processors or no binlog.
        if (parser != null && parser.isStart()) {
            parser.stop();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
