/*
 * Fans a class-lesson change from the tts.org_class_lesson topic out to one class-hour document
 * per student booked on that lesson, keyed ch_ plus the student-lesson id. On insert or update it
 * reads the lesson's org, course and time span from the new row, looks up the lesson's students
 * through OrgStudentLessonDao and writes each document via updateIndex; on delete it looks up the
 * same students and deletes each document.
 */
package com.ixtavan.tianxiao.sal.student.processor;

import com.alibaba.otter.canal.protocol.CanalEntry;
import com.ixtavan.databus.ChangedRow;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.solr.query.CrmStudentQuery;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrServerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StudentClassLessonProcessor extends CrmStudentProcessor {
    private static final Logger log = LoggerFactory.getLogger(StudentClassLessonProcessor.class);
    
    @Autowired
    private CrmStudentQuery studentQuery;
    
    @Autowired
    private OrgStudentLessonDao studentLessonDao;
    
    @Override
    protected boolean process(List<ChangedRow> records) {
        if(records != null){
            // Used for START_TIME and END_TIME; local to the call, so the format's mutable state
            // is not shared.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Map<String,Object> map = new HashMap<String,Object>();
            // Lesson-level fields are set once per row and only user_id and id change per student,
            // so every document from one lesson carries the same course, duration and start time.
            Map<String,Object> classHourMap = new HashMap<String,Object>();
            for(ChangedRow cr : records){
                try{
                    if(cr.getChangedType() == CanalEntry.EventType.DELETE){
                        Map<String,String> rs = cr.getOldValue();
                        // the changed row's id is the id of the deleted lesson
                        List<OrgStudentLesson> studentLessons = studentLessonDao.queryStudentsByLessonId(Long.parseLong(rs.get("ORG_ID")),cr.getId());
                        if(studentLessons != null){
                            for(OrgStudentLesson studentLesson : studentLessons){
                                delete("id:ch_"+studentLesson.getId());
                            }
                        }
                    }else{
                        Map<String,String> rs = cr.getNewValue();
                        
                        classHourMap.put("org_id", Long.parseLong(rs.get("ORG_ID")));
                        classHourMap.put("lesson_id", Long.parseLong(rs.get("ID")));
                        classHourMap.put("course_id", Long.parseLong(rs.get("COURSE_ID")));
                        Date startTime = sdf.parse(rs.get("START_TIME"));
                        Date endTime = sdf.parse(rs.get("END_TIME"));
                        // class_hour holds getMinuteDiff of the lesson's start and end, from the
                        // util.date DateUtil imported above.
                        classHourMap.put("class_hour", DateUtil.getMinuteDiff(startTime, endTime));
                        // The solr DateUtil is written out in full because its simple name clashes
                        // with the imported util.date DateUtil.
                        classHourMap.put("lesson_start_time", com.ixtavan.tianxiao.dal.solr.utils.DateUtil.getSolrDate(startTime));
                        
                        List<OrgStudentLesson> studentLessons = studentLessonDao.queryStudentsByLessonId(Long.parseLong(rs.get("ORG_ID")),Long.parseLong(rs.get("ID")));
                        if(studentLessons != null){
                            for(OrgStudentLesson studentLesson : studentLessons){
                                classHourMap.put("user_id", studentLesson.getUserId());
                                classHourMap.put("id", "ch_"+studentLesson.getId());
                                // Each call uses the lesson row's event type, so a lesson INSERT
                                // adds the documents and an UPDATE updates them; for student
                                // lesson 7 the id is ch_7.
                                updateIndex(cr.getChangedType(), classHourMap);
                            }
                        }
                    }
                  
                }catch(IOException | SolrServerException e){
                    // The index could not be written: the rows are handed again.
                    log.error("[Solr] update student lesson fail.", e);
                    // An index write failure ends the batch here, even if some students of this
                    // lesson were already written.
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
        return "tts.org_class_lesson";
    }

}
