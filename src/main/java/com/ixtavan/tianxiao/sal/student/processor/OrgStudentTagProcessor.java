/*
 * Handles each changed row of a batch in turn. A DELETE row removes its document by an id query
 * built from the old values. Any other event type builds a field map from the new values and
 * passes it, with the event type, to the inherited updateIndex. A failed index write stops the
 * batch and returns false. Any other exception skips only its row, and a null list returns true
 * without doing anything.
 */
package com.ixtavan.tianxiao.sal.student.processor;

import com.alibaba.otter.canal.protocol.CanalEntry;
import com.ixtavan.databus.ChangedRow;
import com.ixtavan.tianxiao.dal.solr.query.CrmStudentQuery;
import com.ixtavan.tianxiao.dal.solr.utils.DateUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrServerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Mirrors yunying.tx_student_tag rows as tag documents with ids of the form "t_<ID>".
 */
@Service
public class OrgStudentTagProcessor extends CrmStudentProcessor {

    private static final Logger log = LoggerFactory.getLogger(OrgStudentTagProcessor.class);
    
    @Autowired
    private CrmStudentQuery studentQuery;
    
    @Override
    protected boolean process(List<ChangedRow> records) {
        if(records != null){
            // One map serves the whole batch, so it must be emptied before each row is filled.
            Map<String,Object> map = new HashMap<String,Object>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Rows are handled in list order, so the map and the date format are reused across
            // rows.
            for(ChangedRow cr : records){
                // A row with a blank or non-numeric ID, ORG_ID, USER_ID or TAG_ID, or an
                // unparsable CREATE_TIME, is logged and skipped.
                try{
                    if(cr.getChangedType() == CanalEntry.EventType.DELETE){
                        Map<String,String> rs = cr.getOldValue();
                        // The query targets the prefixed id. For example, an old ID of 42 gives
                        // "id:t_42".
                        delete("id:t_"+rs.get("ID"));
                    } else {
                        Map<String,String> rs = cr.getNewValue();
                        // Without this clear, a row with a blank UPDATE_TIME would carry the
                        // previous row's update_time into its own document.
                        map.clear();
                        map.put("id", "t_"+rs.get("ID"));
                        // The numeric copy of the id sits next to the prefixed string id.
                        map.put("t_self_id", Long.parseLong(rs.get("ID")));
                        map.put("org_id", Long.parseLong(rs.get("ORG_ID")));
                        map.put("user_id", Long.parseLong(rs.get("USER_ID")));
                        map.put("tag_id", Long.parseLong(rs.get("TAG_ID")));
                        map.put("content", rs.get("CONTENT"));
                        map.put("create_time", DateUtil.getSolrDate(sdf.parse(rs.get("CREATE_TIME"))));
                        // UPDATE_TIME may be blank, so it is parsed only when present.
                        if (StringUtils.isNotBlank(rs.get("UPDATE_TIME"))) {
                            map.put("update_time", DateUtil.getSolrDate(sdf.parse(rs.get("UPDATE_TIME"))));
                        }
                        updateIndex(cr.getChangedType(), map);
                    }
                }catch(IOException | SolrServerException e){
                    // The index could not be written: the rows are handed again.
                    log.error("[Solr] update student tag fail.", e);
                    // Rows after this one in the batch are not processed. Rows already written
                    // stay in the index.
                    return false;
                }catch(Exception e){
                    log.error("[Solr] update student tag fail.",e);
                }
            }
        }
        return true;
    }
    
    @Override
    public CrmStudentQuery getQuery(){
        return studentQuery;
    }

    @Override
    public String topic() {
        return "yunying.tx_student_tag";
    }

}
