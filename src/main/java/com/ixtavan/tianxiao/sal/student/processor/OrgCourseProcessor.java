/*
 * Mirrors course rows from the cdb.org_course topic into crm_student documents whose ids carry a
 * c_ prefix. process walks each changed row: a DELETE passes a key built from the old ID to
 * delete, while any other type builds a document from the new values and hands it to updateIndex
 * with the row's event type.
 */
package com.ixtavan.tianxiao.sal.student.processor;

import com.alibaba.otter.canal.protocol.CanalEntry;
import com.ixtavan.databus.ChangedRow;
import com.ixtavan.tianxiao.dal.solr.query.CrmStudentQuery;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrServerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgCourseProcessor extends CrmStudentProcessor{
    private static final Logger log = LoggerFactory.getLogger(OrgCourseProcessor.class);
    
    @Autowired
    private CrmStudentQuery studentQuery;
    
    @Override
    protected boolean process(List<ChangedRow> records) {
        if(records != null){
            // One map serves every row; each non-delete row sets all five keys, so no value
            // carries over from the previous row.
            Map<String,Object> map = new HashMap<String,Object>();
            for(ChangedRow cr : records){
                try{
                    if(cr.getChangedType() == CanalEntry.EventType.DELETE){
                        Map<String,String> rs = cr.getOldValue();
                        // For ID 42 the key is id:c_42, matching the id written below for the same
                        // row.
                        delete("id:c_"+rs.get("ID"));
                    } else {
                        Map<String,String> rs = cr.getNewValue();
                        map.put("id", "c_"+rs.get("ID"));
                        map.put("c_self_id", Long.parseLong(rs.get("ID")));
                        map.put("course_name", rs.get("NAME"));
                        map.put("course_number", rs.get("NUMBER"));
                        map.put("org_number", rs.get("ORGANIZATION_NUMBER".toUpperCase()));
                        updateIndex(cr.getChangedType(), map);
                    }
                }catch(IOException | SolrServerException e){
                    // The index could not be written: the rows are handed again.
                    log.error("[Solr] update org course fail.", e);
                    return false;
                }catch(Exception e){
                    log.error("[Solr] update org course fail.", e);
                }
            }
        }
        return true;
    }

    @Override
    public CrmStudentQuery getQuery() {
        return studentQuery;
    }

    @Override
    public String topic() {
        return "cdb.org_course";
    }

}
