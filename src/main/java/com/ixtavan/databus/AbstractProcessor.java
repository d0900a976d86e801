package com.ixtavan.databus;

import java.util.List;

/**
 * A consumer of the row changes of one table, its topic ("catalog.table"). The program's Databus
 * hands every processor bean the changes of its topic, one transaction's rows at a time.
 */
public abstract class AbstractProcessor {

    /** The table whose changes this processor takes, as "catalog.table". */
    public abstract String topic();

    /** Handles the rows; false when they should be handed again. */
    protected abstract boolean process(List<ChangedRow> records);

    /** Hands the rows to process. */
    public boolean handle(List<ChangedRow> records) {
        return process(records);
    }
}
