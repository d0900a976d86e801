/*
 * Routes row changes into the crm_student index through the query object each subclass supplies
 * via getQuery: updateIndex sends INSERT rows to add and UPDATE rows to update, and delete passes
 * its key through unchanged.
 */
package com.ixtavan.tianxiao.sal.student.processor;

import com.alibaba.otter.canal.protocol.CanalEntry;
import com.ixtavan.databus.AbstractProcessor;
import com.ixtavan.tianxiao.dal.solr.query.CrmStudentQuery;

import java.io.IOException;
import java.util.Map;

import org.apache.solr.client.solrj.SolrServerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CrmStudentProcessor extends AbstractProcessor {
    private static final Logger log = LoggerFactory.getLogger(CrmStudentProcessor.class);

    /**
     * Any other event type, DELETE included, writes nothing and only logs a warning, so subclasses
     * send deletes through delete instead.
     */
    public void updateIndex(CanalEntry.EventType type, Map<String, Object> map) throws IOException, SolrServerException {
        log.info("[Databus] update index.Content=" + map + ";type=" + type);
        if(type == CanalEntry.EventType.INSERT){
            getQuery().add("crm_student", map);
        }else if (type == CanalEntry.EventType.UPDATE){
            getQuery().update("crm_student", map);
        } else {
            log.warn("[Databus] Ohter op event=" + type);
        }
    }
    
    public void delete(String key) throws IOException, SolrServerException{
        log.info("[Databus] Delete index.id="+key);
        getQuery().delete("crm_student", key);
    }
    
    public abstract CrmStudentQuery getQuery();
}
