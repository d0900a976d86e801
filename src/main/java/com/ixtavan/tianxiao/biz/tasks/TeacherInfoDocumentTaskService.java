/*
 * Rebuilds search documents for the teachers of each requested organization over the current
 * calendar month. doTask fixes the month bounds once and walks the organization ids in order. For
 * each id, createTeacherInfoDocuemnts pages through that organization's teachers, collects each
 * page into a map keyed by user id, and hands the map's values to OrgTeacherForSolrService. An
 * error for one organization is logged and the next id still runs.
 */
package com.ixtavan.tianxiao.biz.tasks;

import com.ixtavan.tianxiao.biz.tasks.queryParam.CreateTeacherRequest;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.sal.common.api.OrgTeacherForSolrService;
import com.ixtavan.tianxiao.task.local.annotation.TaskBean;
import com.ixtavan.tianxiao.task.local.annotation.TaskService;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Function;

import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@TaskService
@Data
public class TeacherInfoDocumentTaskService {
    private static final Logger log = LoggerFactory.getLogger(TeacherInfoDocumentTaskService.class);

    /**
     * Number of teachers fetched per page; each page becomes one document-creation call.
     */
    public static final Integer PAGE_SIZE = 100;

    @Autowired
    private OrgTeacherDao orgTeacherDao;

    @Autowired
    private TeacherDao teacherDao;

    @Autowired
    private UserDao userDao;

    @Autowired
    private OrgTeacherForSolrService orgTeacherForSolrService;


    @TaskBean("createTeacherInfoDocumentTask")
    public void doTask(CreateTeacherRequest request){
        // Both bounds are computed once, so every organization in one request uses the same month
        // window.
        Date beginDate = DateUtil.getStartOfMonth();
        Date endDate = DateUtil.getEndOfMonth();

        log.info("with orgIds :{} and startDate:{} ,endDate:{} ,the task is create over!",request.getOrgIds(),beginDate,endDate);

        // A null or empty id list skips all work; a repeated id is processed again.
        if(GenericsUtils.notNullAndEmpty(request.getOrgIds())){

            for(Long orgId : request.getOrgIds()){
                createTeacherInfoDocuemnts(orgId,beginDate,endDate);
            }
        }else {
            log.info("current task can not find any orgId to create teacher's document!");
        }
    }


    private void createTeacherInfoDocuemnts(Long orgId,Date beginDate,Date endDate){

        try {
            // Null requests the first page; later pages start after the id of the previous page's
            // last row.
            Long lastId = null;
            List<OrgTeacher> orgTeachers = orgTeacherDao.listByLastId(orgId,lastId,PAGE_SIZE,null,null);
            log.info("orgTeachers'size is :{} ",orgTeachers.size());
            // Paging stops at the first empty page: 230 teachers give pages of 100, 100 and 30,
            // then an empty one.
            while (GenericsUtils.notNullAndEmpty(orgTeachers)){
                //userId - orgTeacher map
                Map<Long,OrgTeacher> orgTeacherMap = CollectorUtil.collectMap(orgTeachers,new Function<OrgTeacher, Long>() {
                    @Override
                    public Long apply(OrgTeacher teacher) {
                        return teacher.getUserId();
                    }
                });
                log.info("--------0---------");
                orgTeacherForSolrService.createOrgTeacherDocuments(orgId,orgTeacherMap.values(),beginDate,endDate,true);
                log.info("--------1---------");
                lastId = orgTeachers.get(orgTeachers.size() - 1 ).getId();
                orgTeachers = orgTeacherDao.listByLastId(orgId,lastId,PAGE_SIZE,null,null);
            }
        }catch (Exception e){
            // Any exception ends paging for this organization only; doTask moves on to the next
            // id.
            log.error("error :{} ",e);
        }
        log.info("[CreateTeacherInfoDocumentTask] current task for orgId :{} is over ",orgId);
    }

}
