/*
 * Lists and soft-deletes the student rows of a grade, keeping the grade's stored score in step.
 * Listing first confirms the grade exists, then queries rows scoped to the current user's client
 * and wraps them with the grade in a GradeStudentListDto. Deleting a row flags it as deleted and
 * then recomputes the grade's score from the rows returned for that grade, all in one transaction.
 */
package com.ixtavan.tianxiao.assignment.sal.grade.service.impl;

import com.ixtavan.tianxiao.assignment.common.enums.AssignmentErrorCode;
import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.common.enums.GradeStudentStatus;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.common.util.BaseLoginUtil;
import com.ixtavan.tianxiao.assignment.common.util.BaseUtils;
import com.ixtavan.tianxiao.assignment.dal.grade.dao.GradeDao;
import com.ixtavan.tianxiao.assignment.dal.grade.dao.GradeStudentDao;
import com.ixtavan.tianxiao.assignment.dal.grade.dto.GradeStudentDto;
import com.ixtavan.tianxiao.assignment.dal.grade.po.Grade;
import com.ixtavan.tianxiao.assignment.dal.grade.po.GradeStudent;
import com.ixtavan.tianxiao.assignment.sal.grade.dto.GradeStudentListDto;
import com.ixtavan.tianxiao.assignment.sal.grade.service.GradeStudentService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GradeStudentServiceImpl implements GradeStudentService {
    private static final Logger log = LoggerFactory.getLogger(GradeStudentServiceImpl.class);

    @Resource
    private GradeDao            gradeDao;
    @Resource
    private GradeStudentDao     gradeStudentDao;


    @Override
    public GradeStudentListDto list(Integer gradeId, String name, String mobile, Integer studentGradeStatus, PageDto pageDto) {
        Grade grade = getGrade(gradeId);
        BaseLoginUser baseLoginUser = BaseLoginUtil.getCurrentUser();
        log.debug("[GradeStudentList request param],[gradeId]={},[name]={},[clientid]={},[status]={}",gradeId,name,baseLoginUser.getClientId(),studentGradeStatus);
        List<GradeStudentDto> students = gradeStudentDao.getByStudentInfo(gradeId, name, baseLoginUser.getClientId(),studentGradeStatus, pageDto);
        GradeStudentListDto result = GradeStudentListDto.praseDto(grade,students);
        return result;
    }

    @Override
    @Transactional
    public void delete(Integer id) {
        GradeStudent gradeStudent = getGradeStudent(id);
        gradeStudent.setIsDel(DeleteStatus.DELETED.getValue());
        gradeStudentDao.update(gradeStudent,new String[]{"isDel"});

        reCaculateGradeAveScore(gradeStudent.getGradeId());
    }

    /**
     * Averages the scores of rows whose status is not NO_GRADE. A row with a blank or non-numeric
     * score still counts toward the divisor but makes the whole grade score -1. Example: "80",
     * "90.5" and one NO_GRADE row give 170.5 / 2 = 85.25. With no graded rows, score stays 0 and 0
     * is stored.
     */
    private void reCaculateGradeAveScore(Long gradeId) {
        List<GradeStudent> gradeStudents = gradeStudentDao.findByGradeIds(Lists.newArrayList(gradeId),null);
        boolean isNumeric = true;
        Grade grade = gradeDao.getById(gradeId);

        float score = 0;
        if(CollectionUtils.isNotEmpty(gradeStudents)) {
            float sum = 0;
            int haveGradeCount = 0;
            for (GradeStudent gs : gradeStudents) {
                if (gs.getStatus().intValue() != GradeStudentStatus.NO_GRADE.getStatus()) {
                    if(isNumeric(gs.getScore())){
                        sum += Float.parseFloat(gs.getScore());
                    }else{
                        isNumeric = false;
                    }
                    haveGradeCount++;
                }
            }
            if(haveGradeCount != 0) {
                score = sum/haveGradeCount;
            }
        }
        if(isNumeric) {
            // The float is widened to double for BaseUtils.doubleFormat with 2, and the result is
            // narrowed back to float for storage.
            double dscore = score;
            log.debug("s={},!!!!!!!!!!!!!!!!!!!!!!!!,ds={}",score,dscore);
            double ds = BaseUtils.doubleFormat(dscore,2);
            grade.setScore((float)ds);
            gradeDao.update(grade,new String[]{"score"});
        }else{
            grade.setScore(-1);//文字类的成绩
            gradeDao.update(grade,new String[]{"score"});
        }

    }

    /**
     * Accepts an optional leading minus, then digits and at most one dot, and needs at least one
     * digit. "-3.5", ".5" and "5." pass, while "-", ".", "1.2.3", "+5" and " 5" fail. Every
     * accepted form is one that Float.parseFloat can read.
     */
    private boolean isNumeric(String score){
        if(StringUtils.isBlank(score)){
            return false;
        }
        boolean flag = true;
        int dotCount = 0;
        boolean hasDigit = false;
        for(int i=0;i<score.length();i++){
            char c = score.charAt(i);
            if(c>'9' || c<'0'){
                if(i==0){//验证负号
                    if(c!='-') flag = false;
                }else {
                    if (c != '.') flag = false; else dotCount++;
                }
            }else{
                hasDigit = true;
            }
        }
        return flag && hasDigit && dotCount <= 1;
    }

    /**
     * Same lookup-or-throw as getGradeStudent, used by list to reject unknown grade ids with
     * PARAM_ERROR.
     */
    private Grade getGrade(Integer gradeId){
        Grade grade = gradeDao.getById(gradeId);
        if(grade == null){
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "成绩不存在");
        }
        return grade;
    }

    /**
     * Throws BusinessException with PARAM_ERROR when no row has this id, so delete only updates a
     * row that was found.
     */
    private GradeStudent getGradeStudent(Integer gradeStudentId){
        GradeStudent gradeStudent = gradeStudentDao.getById(gradeStudentId);
        if(gradeStudent == null){
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "学生成绩不存在");
        }
        return gradeStudent;
    }

}
