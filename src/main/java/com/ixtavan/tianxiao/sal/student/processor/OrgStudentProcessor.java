/*
 * Mirrors student rows from the yunying.org_students topic into crm_student documents with an s_
 * prefix on the id. process logs each row's new values, deletes by the old ID on DELETE, and
 * otherwise builds a fresh document from the new values, adding optional fields only when their
 * columns are non-blank, then passes it to updateIndex with the row's event type.
 */
package com.ixtavan.tianxiao.sal.student.processor;

import com.alibaba.otter.canal.protocol.CanalEntry;
import com.ixtavan.databus.ChangedRow;
import com.ixtavan.tianxiao.dal.solr.query.CrmStudentQuery;
import com.ixtavan.tianxiao.dal.solr.utils.DateUtil;
import com.ixtavan.tianxiao.util.HanZiPinYinUtils;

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

@Service
public class OrgStudentProcessor extends CrmStudentProcessor{
    private static final Logger log = LoggerFactory.getLogger(OrgStudentProcessor.class);
    
    @Autowired
    private CrmStudentQuery studentQuery;
    
    @Override
    protected boolean process(List<ChangedRow> records) {
        if(records != null){
            Map<String,Object> map = new HashMap<String,Object>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for(ChangedRow cr : records){
                // Logged before the type check, so DELETE rows log their new values too.
                log.info("[DataBus] Raw Data="+cr.getNewValue());
                try{
                    if(cr.getChangedType() == CanalEntry.EventType.DELETE){
                        Map<String,String> rs = cr.getOldValue();
                        delete("id:s_"+rs.get("ID"));
                    } else {
                        Map<String,String> rs = cr.getNewValue();
                        // A new map per row is needed here: del_status, avatar, update_time and
                        // next_remind_time are set only when present, and a reused map would carry
                        // them over from an earlier row.
                        map = new HashMap<String,Object>();
                        map.put("id", "s_"+rs.get("ID"));
                        map.put("s_self_id", Long.parseLong(rs.get("ID")));
                        map.put("user_id", Long.parseLong(rs.get("USER_ID")));
                        map.put("org_id", Long.parseLong(rs.get("ORG_ID")));
                        map.put("name", rs.get("STUDENT_NAME"));
                        map.put("mobile", rs.get("MOBILE"));
                        map.put("weixin", rs.get("WEIXIN"));
                        // The pinyin field is computed from the PINYIN column through
                        // HanZiPinYinUtils rather than copied as is.
                        map.put("pinyin", HanZiPinYinUtils.getLowerCasePinYin(rs.get("PINYIN")));
                        // StringUtils.isNotBlank treats null, empty and whitespace-only values as
                        // absent, so such fields are simply left out of the document.
                        if(StringUtils.isNotBlank(rs.get("DEL_STATUS"))){
                            map.put("del_status", Integer.parseInt(rs.get("DEL_STATUS")));
                        }
                        if(StringUtils.isNotBlank(rs.get("AVATAR"))){
                            map.put("avatar", Long.parseLong(rs.get("AVATAR")));
                        }
                        // CREATE_TIME has no blank check, so a row without it throws and is
                        // skipped by the catch below, while UPDATE_TIME and NEXT_REMIND_TIME are
                        // optional.
                        map.put("create_time", DateUtil.getSolrDate(sdf.parse(rs.get("CREATE_TIME"))));
                        if(StringUtils.isNotBlank(rs.get("UPDATE_TIME"))){
                            map.put("update_time", DateUtil.getSolrDate(sdf.parse(rs.get("UPDATE_TIME"))));
                        }
                        if(StringUtils.isNotBlank(rs.get("NEXT_REMIND_TIME"))){
                            map.put("next_remind_time", DateUtil.getSolrDate(sdf.parse(rs.get("NEXT_REMIND_TIME"))));
                        }
                        updateIndex(cr.getChangedType(), map);
                    }  
                }catch(IOException | SolrServerException e){
                    // The index could not be written: the rows are handed again.
                    log.error("[Solr] update fail.", e);
                    return false;
                }catch(Exception e){
                    // Parse and number errors land here: the row is logged and dropped, and later
                    // rows still run.
                    log.error("[Solr] update fail.",e);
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
        return "yunying.org_students";
    }

}
