package com.ixtavan.tianxiao.biz.consult.processor;

import com.alibaba.otter.canal.protocol.CanalEntry;
import com.ixtavan.databus.AbstractProcessor;
import com.ixtavan.databus.ChangedRow;
import com.ixtavan.tianxiao.dal.solr.query.ConsultUserQuery;

import java.io.IOException;
import java.util.List;

import org.apache.solr.client.solrj.SolrServerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps the clue search index (ConsultUserQuery, collection crm_consultor) in step with yunying.tx_consult_user:
 * each inserted, updated or deleted row of the database-change feed is written to it, so the clue lists
 * (ConsultUserService.listConsulter, getOutLine) see clues as they are saved.
 */
@Service
public class ConsultUserProcessor extends AbstractProcessor {

    private static final Logger log = LoggerFactory.getLogger(ConsultUserProcessor.class);

    @Autowired
    private ConsultUserQuery consultUserQuery;

    @Override
    public String topic() {
        return "yunying.tx_consult_user";
    }

    /** A row that fails is logged and skipped; one whose index write fails hands the rows back. */
    @Override
    protected boolean process(List<ChangedRow> records) {
        for (ChangedRow row : records) {
            try {
                if (row.getChangedType() == CanalEntry.EventType.INSERT) {
                    consultUserQuery.insertNewRow(row.getNewValue());
                } else if (row.getChangedType() == CanalEntry.EventType.UPDATE) {
                    consultUserQuery.updateOldRow(row.getNewValue());
                } else if (row.getChangedType() == CanalEntry.EventType.DELETE) {
                    consultUserQuery.deleteOldRow(row.getOldValue());
                }
            } catch (IOException | SolrServerException e) {
                // The index could not be written: the rows are handed again.
                log.error("[Solr] update consult user index fail, row:{}", row, e);
                return false;
            } catch (Exception e) {
                log.error("[Solr] update consult user index fail, row:{}", row, e);
            }
        }
        return true;
    }
}
