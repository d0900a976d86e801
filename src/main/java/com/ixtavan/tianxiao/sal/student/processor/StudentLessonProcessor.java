/*
 * Keeps two kinds of crm_student documents in step with student-lesson rows from the
 * tts.org_student_lesson topic: a pair document per org and student, id sl_<org>_<student>, and a
 * class-hour document per row, id ch_<row ID>, the same ch_ prefix StudentClassLessonProcessor
 * gives to OrgStudentLesson ids. The class-hour fields come from the booked lesson, read through
 * OrgClassLessonDao. On delete, the DAO lookup of the student's remaining lessons decides whether
 * the pair document goes too.
 */
package com.ixtavan.tianxiao.sal.student.processor;

import com.alibaba.otter.canal.protocol.CanalEntry;
import com.ixtavan.databus.ChangedRow;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.solr.query.CrmStudentQuery;
import com.ixtavan.tianxiao.util.date.DateUtil;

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
public class StudentLessonProcessor extends CrmStudentProcessor {
    private static final Logger log = LoggerFactory.getLogger(StudentLessonProcessor.class);
    
    @Autowired
    private CrmStudentQuery studentQuery;
    
    @Autowired
    private OrgClassLessonDao classLessonDao;
    
    @Autowired
    private OrgStudentLessonDao studentLessonDao;
    
    @Override
    protected boolean process(List<ChangedRow> records) {
        if(records != null){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Map<String,Object> map = new HashMap<String,Object>();
            Map<String,Object> classHourMap = new HashMap<String,Object>();
            for(ChangedRow cr : records){
                try{
                    if(cr.getChangedType() == CanalEntry.EventType.DELETE){
                        Map<String,String> rs = cr.getOldValue();
                        // Deleting a lesson row removes this row's class-hour document, and the
                        // pair document for that org and student once the student has no lesson
                        // left there.
                        if (studentLessonDao.getLessonIdsOfStudent(Long.parseLong(rs.get("ORG_ID")), Long.parseLong(rs.get("STUDENT_ID"))).isEmpty()) {
                            // For ORG_ID 3 and STUDENT_ID 5 the key is id:sl_3_5, matching the id
                            // written for that pair below.
                            delete("id:sl_"+rs.get("ORG_ID")+"_"+rs.get("STUDENT_ID"));
                        }
                        delete("id:ch_"+rs.get("ID"));
                    } else {
                        Map<String,String> rs = cr.getNewValue();
                        // Both maps are reused across rows; every non-delete row sets all their
                        // keys, so nothing carries over.
                        map.put("org_id", Long.parseLong(rs.get("ORG_ID")));
                        map.put("sl_user_id", Long.parseLong(rs.get("STUDENT_ID")));
                        map.put("id", "sl_"+rs.get("ORG_ID")+"_"+rs.get("STUDENT_ID"));
                        
                        // Other non-delete types skip the pair document, yet still reach
                        // updateIndex for the class-hour document below, where they only log a
                        // warning.
                        if(cr.getChangedType() == CanalEntry.EventType.INSERT || cr.getChangedType() == CanalEntry.EventType.UPDATE){
                            updateIndex(cr.getChangedType(), map);
                        }
                        
                        classHourMap.put("org_id", Long.parseLong(rs.get("ORG_ID")));
                        classHourMap.put("user_id", Long.parseLong(rs.get("STUDENT_ID")));
                        classHourMap.put("id", "ch_"+rs.get("ID"));
                        classHourMap.put("lesson_id", Long.parseLong(rs.get("LESSON_ID")));
                        // If getById returns null, the next line throws; the row is logged and
                        // skipped, but the pair document has already been written by then.
                        OrgClassLesson classLesson = classLessonDao.getById(Long.parseLong(rs.get("LESSON_ID")));
                        classHourMap.put("course_id", classLesson.getCourseId());
                        // Duration and start time come from the lesson record, not from this row,
                        // so they reflect the lesson as stored when the row is processed.
                        classHourMap.put("class_hour", DateUtil.getMinuteDiff(classLesson.getStartTime(), classLesson.getEndTime()));
                        classHourMap.put("lesson_start_time", com.ixtavan.tianxiao.dal.solr.utils.DateUtil.getSolrDate(classLesson.getStartTime()));;
                        
                        updateIndex(cr.getChangedType(), classHourMap);
                    }
                  
                }catch(IOException | SolrServerException e){
                    // The index could not be written: the rows are handed again.
                    log.error("[Solr] update student lesson fail.", e);
                    // Stops the batch; rows after this one are not processed in this call.
                    return false;
                }catch(Exception e){
                    log.error("[Solr] update student lesson fail.",e);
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
        return "tts.org_student_lesson";
    }

}
