/*
 * Mirrors enrollment rows from the tts.org_student_course topic into crm_student documents with an
 * e_ prefix on the id. process deletes by the old row's ID and otherwise converts the new row's
 * numeric columns and CREATE_TIME into typed fields before passing the document to updateIndex
 * with the row's event type.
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

import org.apache.solr.client.solrj.SolrServerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgStudentCourseProcessor extends CrmStudentProcessor {

    private static final Logger log = LoggerFactory.getLogger(OrgStudentCourseProcessor.class);
    
    @Autowired
    private CrmStudentQuery studentQuery;

    @Override
    protected boolean process(List<ChangedRow> records) {
        if (records != null) {
            // Reused across rows; all seven keys are set for every non-delete row, so nothing
            // carries over.
            Map<String, Object> map = new HashMap<String, Object>();
            // Created per call, so this SimpleDateFormat, which keeps mutable state, is not shared
            // between calls.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (ChangedRow cr : records) {
                try {
                    if (cr.getChangedType() == CanalEntry.EventType.DELETE) {
                        Map<String, String> rs = cr.getOldValue();
                        delete("id:e_"+rs.get("ID"));
                    } else {
                        Map<String, String> rs = cr.getNewValue();
                        map.put("id", "e_"+rs.get("ID"));
                        map.put("e_self_id", Long.parseLong(rs.get("ID")));
                        map.put("org_id", Long.parseLong(rs.get("ORG_ID")));
                        map.put("course_id", Long.parseLong(rs.get("COURSE_ID")));
                        // The STUDENT_ID column lands in the user_id field.
                        map.put("user_id", Long.parseLong(rs.get("STUDENT_ID")));
                        // A missing CREATE_TIME or text not in the yyyy-MM-dd HH:mm:ss pattern
                        // throws here, so the row is logged and skipped by the generic catch
                        // below.
                        map.put("enroll_time", DateUtil.getSolrDate(sdf.parse(rs.get("CREATE_TIME"))));
                        map.put("status", Integer.parseInt(rs.get("STATUS")));
                        updateIndex(cr.getChangedType(), map);
                    }
                } catch (IOException | SolrServerException e) {
                    // The index could not be written: the rows are handed again.
                    log.error("[Solr] update org course fail.", e);
                    // Returning false ends the batch at once; rows after the failing one are not
                    // tried in this call.
                    return false;
                } catch (Exception e) {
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
        return "tts.org_student_course";
    }

}
