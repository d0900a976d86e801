package com.ixtavan.databus;

import com.alibaba.otter.canal.protocol.CanalEntry;

import java.util.Map;

/**
 * One changed row of a table: the change type, the row's id and its column values (column names in
 * upper case, values as text, null for SQL NULL) before and after the change.
 */
public class ChangedRow {

    private final CanalEntry.EventType changedType;
    private final Long id;
    private final Map<String, String> oldValue;
    private final Map<String, String> newValue;

    public ChangedRow(CanalEntry.EventType changedType, Long id, Map<String, String> oldValue, Map<String, String> newValue) {
        this.changedType = changedType;
        this.id = id;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public CanalEntry.EventType getChangedType() {
        return changedType;
    }

    /** The value of the row's ID column, or null when it has none. */
    public Long getId() {
        return id;
    }

    /** The values before an UPDATE or DELETE (empty for an INSERT). */
    public Map<String, String> getOldValue() {
        return oldValue;
    }

    /** The values after an INSERT or UPDATE (empty for a DELETE). */
    public Map<String, String> getNewValue() {
        return newValue;
    }

    @Override
    public String toString() {
        return "ChangedRow{" + changedType + ", id=" + id + ", old=" + oldValue + ", new=" + newValue + "}";
    }
}
