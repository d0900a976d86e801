/*
 * Lists and soft-deletes grades for the logged-in user's client. Listing parses an optional
 * creation-time range and fetches a page of grades. It then loads two batches of student rows for
 * those grades (one with a null status argument, one with READ) and the operator users, and hands
 * the grouped rows and the user map to GradeDto.praseDto. Deletion flags the grade and then each
 * of its student rows as deleted inside one transaction, so a failure part way rolls back the
 * earlier flags.
 */
package com.ixtavan.tianxiao.assignment.sal.grade.service.impl;

import com.ixtavan.doorgod.dao.DoorGodUserDao;
import com.ixtavan.doorgod.po.DoorGodUser;
import com.ixtavan.tianxiao.assignment.common.enums.AssignmentErrorCode;
import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.common.enums.GradeStudentStatus;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.common.util.BaseLoginUtil;
import com.ixtavan.tianxiao.assignment.common.util.BaseUtils;
import com.ixtavan.tianxiao.assignment.dal.grade.dao.GradeDao;
import com.ixtavan.tianxiao.assignment.dal.grade.dao.GradeStudentDao;
import com.ixtavan.tianxiao.assignment.dal.grade.po.Grade;
import com.ixtavan.tianxiao.assignment.dal.grade.po.GradeStudent;
import com.ixtavan.tianxiao.assignment.sal.grade.dto.GradeDto;
import com.ixtavan.tianxiao.assignment.sal.grade.service.GradeService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.beust.jcommander.internal.Lists;
import com.google.common.collect.ArrayListMultimap;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GradeServiceImpl implements GradeService {
    private static final Logger log = LoggerFactory.getLogger(GradeServiceImpl.class);

    @Resource
    private GradeDao            gradeDao;
    @Resource
    private GradeStudentDao     gradeStudentDao;
    @Resource
    private DoorGodUserDao      doorGodUserDao;

    @Override 
    public List<GradeDto> list(String name, String createTime, PageDto pageDto) {
        BaseLoginUser user = BaseLoginUtil.getCurrentUser();
        Date dl = null, dr = null;
        if (StringUtils.isNotBlank(createTime)) {
            // format: "<startMillis>_<endMillis>", either side may be empty
            String[] times = createTime.split("_");
            String left = times[0];
            // String.split drops trailing empty pieces, so "123_" yields one element and right
            // stays null, while "_456" yields an empty left that is skipped. A non-numeric side
            // makes Long.parseLong throw NumberFormatException.
            String right = times.length > 1 ? times[1] : null;
            if (StringUtils.isNotBlank(left)) dl = new Date(Long.parseLong(left));
            if (StringUtils.isNotBlank(right)) dr = new Date(Long.parseLong(right));
        }
        // The query is scoped to the current user's client id, and any bound not given is passed
        // as null.
        List<Grade> gradeList = gradeDao.findByNameAndCreateTime(user.getClientId(), name, dl, dr, pageDto);
        if (CollectionUtils.isEmpty(gradeList)) {
            return null;
        }
        Set<Long> gradeIds = BaseUtils.getPropertiesList(gradeList,"id");
        // The same grade ids are queried twice, with a null status and with READ, giving two
        // separate row sets that are grouped below.
        List<GradeStudent> studentCountList = gradeStudentDao.findByGradeIds(gradeIds,null);
        List<GradeStudent> redaCountList = gradeStudentDao.findByGradeIds(gradeIds,GradeStudentStatus.READ.getStatus());
        ArrayListMultimap<Long, GradeStudent> studentCount = getCount(studentCountList);
        ArrayListMultimap<Long, GradeStudent> redaCount = getCount(redaCountList);

        // Operator ids are resolved to users in one query and indexed by user id for the DTO
        // builder.
        Set<Long> ids = BaseUtils.getPropertiesList(gradeList,"operatorId");
        List<DoorGodUser> userList = doorGodUserDao.getUsersByIds(ids);
        Map<Long,DoorGodUser> doorGodMap = BaseUtils.listToMap(userList,"id");
        List<GradeDto> result = GradeDto.praseDto(gradeList,studentCount,redaCount,doorGodMap);
        return result;
    }

    /**
     * Groups student rows by their grade id, keeping each grade's rows in input order. A null or
     * empty list yields an empty multimap.
     */
    private ArrayListMultimap<Long, GradeStudent> getCount(List<GradeStudent> gradeStudents) {
        ArrayListMultimap<Long, GradeStudent> data = ArrayListMultimap.create();
        if(CollectionUtils.isNotEmpty(gradeStudents)){
            for(GradeStudent gs:gradeStudents){
                data.put(gs.getGradeId(), gs);
            }
        }
        return data;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(Long id) {
        Grade grade = getGrade(id.intValue());
        grade.setIsDel(DeleteStatus.DELETED.getValue());
        gradeDao.update(grade, new String[]{"isDel"});
        deleteGradeStudents(id);
    }

    private Grade getGrade(Integer gradeId){
        Grade grade = gradeDao.getById(gradeId);
        if(grade == null){
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "成绩不存在");
        }
        return grade;
    }

    private void deleteGradeStudents(Long id) {
        // Loads this grade's rows with a null status argument and flags each with its own update
        // call, so the number of writes grows with the row count.
        List<GradeStudent> gradeStudentList = gradeStudentDao.findByGradeIds(Lists.newArrayList(id),null);
        if(CollectionUtils.isNotEmpty(gradeStudentList)){
            for(GradeStudent gradeStudent : gradeStudentList){
                gradeStudent.setIsDel(DeleteStatus.DELETED.getValue());
                gradeStudentDao.update(gradeStudent, new String[]{"isDel"});
            }
        }
    }

}
