/*
 * Manages grade records and the per-student score rows under them, including a two-step
 * spreadsheet import. Adding students registers each one with StudentInfoService to get an
 * external id, creates or refreshes a matching student DoorGodUser for the current client, skips
 * students already in the grade, and inserts the remaining GradeStudent rows. Single-row saves and
 * imports then recompute the grade's average score. The import must run in order: validate parses
 * the upload and parks the rows in Redis under a generated key, importStudentGrade consumes that
 * key and writes a success count under key plus "_SUCCESS", and queryImport polls that count.
 */
package com.ixtavan.tianxiao.assignment.biz.homework.impl;

import com.ixtavan.doorgod.dao.DoorGodUserDao;
import com.ixtavan.doorgod.enums.ClientUserRole;
import com.ixtavan.doorgod.enums.UserStatus;
import com.ixtavan.doorgod.po.DoorGodUser;
import com.ixtavan.tianxiao.assignment.biz.homework.GradeSystemService;
import com.ixtavan.tianxiao.assignment.common.enums.AssignmentErrorCode;
import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.common.enums.GradeStudentStatus;
import com.ixtavan.tianxiao.assignment.common.enums.GradeSwitch;
import com.ixtavan.tianxiao.assignment.common.errorcode.CommonErrorCode;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.common.util.BaseLoginUtil;
import com.ixtavan.tianxiao.assignment.common.util.BaseUtils;
import com.ixtavan.tianxiao.assignment.dal.grade.dao.GradeDao;
import com.ixtavan.tianxiao.assignment.dal.grade.dao.GradeStudentDao;
import com.ixtavan.tianxiao.assignment.dal.grade.po.Grade;
import com.ixtavan.tianxiao.assignment.dal.grade.po.GradeStudent;
import com.ixtavan.tianxiao.assignment.sal.grade.dto.GradeSaveDto;
import com.ixtavan.tianxiao.assignment.sal.grade.dto.GradeStudentBatchSaveDto;
import com.ixtavan.tianxiao.assignment.sal.grade.dto.GradeStudentSaveDto;
import com.ixtavan.tianxiao.assignment.sal.grade.dto.ImportDto;
import com.ixtavan.tianxiao.assignment.sal.grade.dto.ImportSuccessDto;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.StudentInfo;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.service.StudentInfoService;
import com.ixtavan.tianxiao.util.SerializeUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.beust.jcommander.internal.Lists;
import com.beust.jcommander.internal.Sets;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class GradeSystemServiceImpl implements GradeSystemService {

    private static final Logger log = LoggerFactory.getLogger(GradeSystemServiceImpl.class);

    @Resource
    private GradeDao gradeDao;

    @Resource
    private GradeStudentDao gradeStudentDao;

    @Resource
    private DoorGodUserDao doorGodUserDao;

    @Resource
    private StudentInfoService studentInfoService;
    
    /**
     * Redis holds both the serialized upload rows and the import success counts, each written with
     * a 300-second expiry by saveContent.
     */
    @Resource
    private StringRedisTemplate redisTemplate;
    
    @Override
    @Transactional
    public void saveGrade(GradeSaveDto gradeSaveDto) {
        log.debug("[save grade input]={}", gradeSaveDto);
        BaseLoginUser user = BaseLoginUtil.getCurrentUser();
        if (gradeSaveDto.getGradeId() != null) {
            updateGrade(gradeSaveDto);
        } else {
            saveGrade(gradeSaveDto, user);
        }
    }

    /**
     * New grades start undeleted and switched OFF, stamped with the caller as operator and the
     * same moment for create and update time.
     */
    private void saveGrade(GradeSaveDto gradeSaveDto, BaseLoginUser user) {
        Grade grade = new Grade();
        grade.setIsDel(DeleteStatus.NORMAL.getValue());
        grade.setName(gradeSaveDto.getName());
        grade.setClientId(user.getClientId());
        grade.setOperatorId(user.getUserId());
        grade.setCreateTime(new Date());
        grade.setUpdateTime(new Date());
        grade.setStartTime(gradeSaveDto.getStartTime());
        grade.setEndTime(gradeSaveDto.getEndTime());
        grade.setNeedNotice(gradeSaveDto.getNeedNotice());
        grade.setType(gradeSaveDto.getType());
        grade.setStatus(GradeSwitch.OFF.getStatus());
        gradeDao.save(grade);
    }

    /**
     * getGrade throws when the id is unknown, so an edit never creates a row; only the six listed
     * columns are written, and the status is forced back to OFF on every edit.
     */
    private void updateGrade(GradeSaveDto gradeSaveDto) {
        Grade grade = getGrade(gradeSaveDto.getGradeId().intValue());
        grade.setName(gradeSaveDto.getName());
        grade.setStartTime(gradeSaveDto.getStartTime());
        grade.setEndTime(gradeSaveDto.getEndTime());
        grade.setNeedNotice(gradeSaveDto.getNeedNotice());
        grade.setType(gradeSaveDto.getType());
        grade.setStatus(GradeSwitch.OFF.getStatus());
        gradeDao.update(grade, new String[] { "name", "startTime", "endTime", "needNotice", "type", "status" });
    }

    /**
     * The order matters: users are saved first so the map holds an entry for every student, then
     * students already in the grade are dropped from the list in place, and only the rest get
     * score rows.
     */
    private void saveGradeStudentAndUserInfo(List<StudentInfo> students, BaseLoginUser user, Long gradeId) {

        Map<Long, DoorGodUser> doorGodUserMap = getDoorGodUserMap(user, students);

        // 需要新增用户
        saveOrUpdateUser(students, user, doorGodUserMap);

        // 去掉已存在的学生
        removeExistGradeStudents(gradeId, students);

        if (CollectionUtils.isNotEmpty(students)) {
            // 批量添加学生成绩
            saveGradeStudent(gradeId, students, user, doorGodUserMap);
        }
    }

    /**
     * Looks up existing student-role users of the caller's client by the students' external ids
     * and keys them by userId, so the map is indexed by the same id StudentInfo carries.
     */
    private Map<Long, DoorGodUser> getDoorGodUserMap(BaseLoginUser user, List<StudentInfo> students) {
        Set<Long> studentIds = BaseUtils.getPropertiesList(students, "id");
        List<DoorGodUser> godUsers = doorGodUserDao.getUsersByUserIds(user.getClientId(), studentIds,
                ClientUserRole.STUDENT.getRole());
        return BaseUtils.listToMap(godUsers, "userId");
    }

    /**
     * Known users have their changed fields written one by one; unknown ones are built, added to
     * the caller's map and inserted together by one saveAll call, and saveGradeStudent later reads
     * getId() from these same objects.
     */
    private void saveOrUpdateUser(List<StudentInfo> students, BaseLoginUser user, Map<Long, DoorGodUser> doorUserMap) {
        List<DoorGodUser> saveDoorUsers = Lists.newArrayList();
        for (StudentInfo studentDto : students) {
            DoorGodUser studentuser = doorUserMap.get(studentDto.getId());
            if (studentuser != null) {
                updateDoorGodUser(studentuser, studentDto); // 做update操作
            } else {
                studentuser = new DoorGodUser();
                studentuser.setClientId(user.getClientId());
                studentuser.setUserRole(ClientUserRole.STUDENT.getRole());
                studentuser.setCreateTime(new Date());
                studentuser.setUpdateTime(new Date());
                studentuser.setStatus(UserStatus.NORMAL.getStatus());
                studentuser.setUserId(studentDto.getId());
                studentuser.setUserName(studentDto.getName());
                studentuser.setUserMobile(studentDto.getMobile());
                studentuser.setCover(studentDto.getHeadUrl());
                saveDoorUsers.add(studentuser);
                doorUserMap.put(studentDto.getId(), studentuser);
            }
        }
        doorGodUserDao.saveAll(saveDoorUsers);
    }

    private void updateDoorGodUser(DoorGodUser studentuser, StudentInfo studentDto) {
        // Each field is only overwritten when the incoming value is non-blank and different, so a
        // blank name, avatar or mobile never clears stored data.
        if (StringUtils.isNotBlank(studentDto.getName()) && !studentuser.getUserName().equals(studentDto.getName())) {
            studentuser.setUserName(studentDto.getName());
            // Users that have no database id yet are only changed in memory and issue no update.
            if (studentuser.getId() != null) { // 证明已经保存在了数据库
                doorGodUserDao.update(studentuser, new String[] { "userName" });
            }
        }
        if (StringUtils.isNotBlank(studentDto.getHeadUrl()) && !studentDto.getHeadUrl().equals(studentuser.getCover())) {
            studentuser.setCover(studentDto.getHeadUrl());
            if (studentuser.getId() != null) { // 证明已经保存在了数据库
                doorGodUserDao.update(studentuser, new String[] { "cover" });
            }
        }
        if (StringUtils.isNotBlank(studentDto.getMobile()) && !studentDto.getMobile().equals(studentuser.getUserMobile())) {
            studentuser.setUserMobile(studentDto.getMobile());
            if (studentuser.getId() != null) { // 证明已经保存在了数据库
                doorGodUserDao.update(studentuser, new String[] { "userMobile" });
            }
        }
    }

    /**
     * GradeStudent.userId stores the DoorGodUser primary id, so those rows are loaded and re-keyed
     * by their external userId before being compared with the StudentInfo ids.
     */
    private void removeExistGradeStudents(Long gradeId, List<StudentInfo> students) {
        List<GradeStudent> gradeStudents = gradeStudentDao.findByGradeIds(Lists.newArrayList(gradeId), null);
        if (CollectionUtils.isEmpty(gradeStudents)) {
            return;
        }
        Set<Long> doorGodUserIds = BaseUtils.getPropertiesList(gradeStudents, "userId");
        List<DoorGodUser> doorGodUsers = doorGodUserDao.getByIds(doorGodUserIds);
        Map<Long, DoorGodUser> map = BaseUtils.listToMap(doorGodUsers, "userId");
        // The iterator's remove is used so the caller's list shrinks in place; callers then see
        // only the students still to be inserted.
        Iterator<StudentInfo> it=students.iterator();
        while (it.hasNext()) {
        	StudentInfo student=it.next();
            if (map.containsKey(student.getId())) {
                it.remove();
            }
        }
    }

    /**
     * Each student becomes one GradeStudent sharing a single timestamp; the userId is the
     * DoorGodUser primary id taken from the map, so every student must already have a map entry.
     */
    private void saveGradeStudent(long gradeId, List<StudentInfo> students, BaseLoginUser user,
            Map<Long, DoorGodUser> doorUserMap) {
        Date date = new Date();
        Set<GradeStudent> gradeStudents = Sets.newHashSet();
        for (StudentInfo student : students) {
            GradeStudent gradeStudent = new GradeStudent();
            gradeStudent.setCreateTime(date);
            gradeStudent.setUpdateTime(date);
            gradeStudent.setGradeId(gradeId);
            gradeStudent.setIsDel(DeleteStatus.NORMAL.getValue());
            gradeStudent.setUserId(doorUserMap.get(student.getId()).getId());
            gradeStudent.setOperatorId(user.getUserId());
            // A row with a score starts as NOT_READ, a row without one as NO_GRADE, which the
            // average calculation later skips.
            if(student.getScore()!=null){
                gradeStudent.setStatus(GradeStudentStatus.NOT_READ.getStatus());
            }else {
                gradeStudent.setStatus(GradeStudentStatus.NO_GRADE.getStatus());
            }
            gradeStudent.setScore(student.getScore());
            gradeStudent.setComment(student.getComment());
            gradeStudent.setRank(student.getRank());
            gradeStudents.add(gradeStudent);
        }
        List<GradeStudent> remove = Lists.newArrayList();
        remove.addAll(gradeStudents);
        gradeStudentDao.saveAll(remove);

    }

    @Override
    @Transactional
    public void batchSaveGrade(GradeStudentBatchSaveDto gradeStudentBatchSaveDto) {
        Grade grade = getGrade(gradeStudentBatchSaveDto.getGradeId());
        if (CollectionUtils.isNotEmpty(gradeStudentBatchSaveDto.getStudents())) {
            // 此处先添加用户 然后再添加对应学生成绩
            saveGradeStudentAndUserInfo(gradeStudentBatchSaveDto.getStudents(), BaseLoginUtil.getCurrentUser(), grade.getId());
        }
    }

    /**
     * Every public entry point uses this as an existence check, turning a missing grade into a
     * PARAM_ERROR business exception.
     */
    private Grade getGrade(Integer gradeId) {
        Grade grade = gradeDao.getById(gradeId);
        if (grade == null) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "成绩不存在");
        }
        return grade;
    }

    @Override
    @Transactional
    public void saveOrUpdateGradeStudent(GradeStudentSaveDto gradeStudentDto) {
        getGrade(gradeStudentDto.getGradeId());// 校验成绩存在

        validateGradeStudent(gradeStudentDto); // 验证参数

        BaseLoginUser user = BaseLoginUtil.getCurrentUser();
        if (gradeStudentDto.getStudentGradeId() == null) {
            batchSaveGradeStudent(gradeStudentDto.getGradeId().longValue(), Lists.newArrayList(gradeStudentDto), user);
        } else {
            updateGradeStudent(gradeStudentDto);
        }

        reCaculateGradeAveScore(gradeStudentDto.getGradeId().longValue());

    }

    /**
     * These rules match the import checks in checkEveryRow, except for rank, checked here only as
     * the string of a non-null Integer.
     */
    private void validateGradeStudent(GradeStudentSaveDto gradeStudentDto) {
        if (StringUtils.isBlank(gradeStudentDto.getName())) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "学生姓名未填写");
        }
        if (gradeStudentDto.getName().length() > 30) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "学生姓名不得超过三十个字");
        }
        if (StringUtils.isBlank(gradeStudentDto.getMobile())) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "手机号未填写");
        }
        // For example "1380000000" with ten digits, or "138-0000-000", fails here; "23800000000"
        // passes this check and fails the next one.
        if (!StringUtils.isNumeric(gradeStudentDto.getMobile()) || gradeStudentDto.getMobile().length() != 11) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "手机号需要为11位数字");
        }
        if (gradeStudentDto.getMobile().charAt(0) != '1') {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "手机号需要为1开头的数字");
        }
        if (StringUtils.isBlank(gradeStudentDto.getScore())) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "学生成绩未填写");
        } else {
            // Numeric scores must fall within 0 to 9999.99, e.g. "-5" or "10000" is rejected; a
            // non-numeric score such as a text grade is accepted when it has at most ten
            // characters.
            if(isNumeric(gradeStudentDto.getScore())){
                Float s=Float.parseFloat(gradeStudentDto.getScore());
                if(s<0 || s>9999.99){
                    throw new BusinessException(CommonErrorCode.PARAM_ERROR, "学生成绩不得小于0分或者超过9999分");
                }
            } else if (gradeStudentDto.getScore().length() > 10) {
                throw new BusinessException(CommonErrorCode.PARAM_ERROR, "学生成绩不得超过十个字");
            }
        }
        if (StringUtils.isBlank(gradeStudentDto.getComment())) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "评语未填写");
        }
        // A negative rank such as -3 becomes "-3", which StringUtils.isNumeric rejects because of
        // the minus sign; zero passes this check.
        if (gradeStudentDto.getRank()!=null && !StringUtils.isNumeric(String.valueOf(gradeStudentDto.getRank()))) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "排名需要为整数且大于等于0");
        }
    }

    /**
     * Returns the number of students actually inserted: for 5 rows where the service gives no id
     * for one and another is already in the grade, the result is 3.
     */
    private int batchSaveGradeStudent(Long gradeId, List<GradeStudentSaveDto> gradeStudentSaveDtos, BaseLoginUser user) {

        List<StudentInfo> students = addStudentsToTianxiao(gradeStudentSaveDtos, user.getOrgId()); // 提交给第三方

        Map<Long, DoorGodUser> doorGodUserMap = getDoorGodUserMap(user, students);

        // 需要新增用户
        saveOrUpdateUser(students, user, doorGodUserMap);

        // 去掉已存在的学生
        removeExistGradeStudents(gradeId, students);

        if (CollectionUtils.isNotEmpty(students)) {
            // 批量添加学生成绩
            saveGradeStudent(gradeId, students, user, doorGodUserMap);
        }
        return students.size();
    }

    /**
     * Each row is registered with StudentInfoService under the caller's org; rows for which it
     * returns a null id are dropped, so the result can be shorter than the input.
     */
    private List<StudentInfo> addStudentsToTianxiao(List<GradeStudentSaveDto> gradeStudentSaveDtos, Long orgId) {
        List<StudentInfo> list = Lists.newArrayList();
        for (GradeStudentSaveDto gs : gradeStudentSaveDtos) {
            Long userId = studentInfoService.addStudent(gs.getName(), gs.getMobile(), orgId);
            StudentInfo dto = StudentInfo.praseDto(userId, gs.getName(), gs.getMobile(), gs.getComment(), gs.getScore(), gs.getRank());
            if (userId != null) {
                list.add(dto);
            }
        }
        return list;
    }
    
    /**
     * The edited row is reset to NOT_READ; rank is written only when supplied, so a null rank
     * keeps the stored one instead of clearing it.
     */
    private void updateGradeStudent(GradeStudentSaveDto gradeStudentDto) {
        GradeStudent gradeStudent = getGradeStudent(gradeStudentDto.getStudentGradeId());
        gradeStudent.setScore(gradeStudentDto.getScore());
        gradeStudent.setComment(gradeStudentDto.getComment());
        gradeStudent.setStatus(GradeStudentStatus.NOT_READ.getStatus());
        if(gradeStudentDto.getRank()!=null){
            gradeStudent.setRank(gradeStudentDto.getRank());
            gradeStudentDao.update(gradeStudent,new String[]{"rank", "score","comment","status"});
        }else{
            gradeStudentDao.update(gradeStudent,new String[]{"score","comment","status"});
        }
    }

    private GradeStudent getGradeStudent(Integer gradeStudentId) {
        GradeStudent gradeStudent = gradeStudentDao.getById(gradeStudentId);
        if (gradeStudent == null) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "学生成绩不存在");
        }
        return gradeStudent;
    }

    /**
     * Averages the scores of every row not in NO_GRADE status, e.g. "80" and "90.5" plus one
     * ungraded row give 170.5 / 2 = 85.25; with no graded rows the stored score is 0.
     */
    private void reCaculateGradeAveScore(Long gradeId) {
        List<GradeStudent> gradeStudents = gradeStudentDao.findByGradeIds(Lists.newArrayList(gradeId), null);
        boolean isNumeric = true;
        Grade grade = gradeDao.getById(gradeId);
        float score = 0;
        if (CollectionUtils.isNotEmpty(gradeStudents)) {
            float sum = 0.0f;
            int haveGradeCount = 0;
            for (GradeStudent gs : gradeStudents) {
                // Non-numeric scores still count as graded; they only flip isNumeric so the whole
                // grade gets -1 instead of an average.
                if (gs.getStatus() != GradeStudentStatus.NO_GRADE.getStatus()) { //暂未评分学生不算
                    if (isNumeric(gs.getScore())) {
                        sum += Float.parseFloat(gs.getScore());
                    } else {
                        isNumeric = false;
                    }
                    haveGradeCount++;
                }
            }
            if (haveGradeCount != 0) {
                score = sum / haveGradeCount;
            }
        }
        if (isNumeric) {
            double dscore=score;
            // The float average is widened to double, passed to BaseUtils.doubleFormat with a
            // precision of 2 and narrowed back to float before being stored.
            double ds=BaseUtils.doubleFormat(dscore, 2);
            grade.setScore((float)ds);
            gradeDao.update(grade,new String[]{"score"});
        }else {
            grade.setScore(-1.0f); // 出现非纯数字成绩时置为-1
            gradeDao.update(grade,new String[]{"score"});
        }
    }

    /**
     * Accepts an optional leading minus, digits and at most one dot after the first character, and
     * needs at least one digit: "-12.5" and "5." pass, while ".5", "-", "1.2.3" and "1e3" fail.
     */
    private boolean isNumeric(String score){
        if(StringUtils.isBlank(score)){
            return false;
        }
        boolean flag = true; // initial it to be true
        int dotCount = 0;
        boolean hasDigit = false;
        for(int i = 0; i < score.length();i++){
            char c = score.charAt(i);
            if(c > '9' || c < '0'){
                if(i==0){
                    if(c!='-'){
                        flag = false;
                    }
                }else{
                    if(c!='.'){  // 不排除小数点

                        flag = false;

                    }else{
                        dotCount++;
                    }
                }
            }else{
                hasDigit = true;
            }
        }
        return flag && hasDigit && dotCount <= 1;
    }

    @Override
    @Transactional
    public int importStudentGrade(Long gradeId, String key) {
    	Integer successCount=0;

        getGrade(gradeId.intValue());
        BaseLoginUser user = BaseLoginUtil.getCurrentUser();
        byte[] studentsBytes=getContent(key);
        if(studentsBytes==null){
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "导入数据已过期，请重新上传");
        }
        List<GradeStudentSaveDto> students=(List<GradeStudentSaveDto>) SerializeUtil.unserialize(studentsBytes);
        log.debug("---------------[import students size]={}",students.size());
        if (CollectionUtils.isNotEmpty(students)) {
        	long l=System.currentTimeMillis();
            // Rows were fully validated in validate, so here they only go through registration,
            // user sync and duplicate skipping.
            successCount = batchSaveGradeStudent(gradeId, students, user);
            log.debug("[import cost {} ms]",System.currentTimeMillis()-l);
        }
        reCaculateGradeAveScore(gradeId);
        log.debug("---------------[import successCount size]={}",successCount);
        // The count is stored under a derived key so queryImport can report completion; it also
        // expires after 300 seconds.
        String newKey=key+"_SUCCESS";
        saveContent(newKey,SerializeUtil.serialize(successCount));		
        return successCount;
    }
    
    @Override
    public ImportSuccessDto queryImport(String key){
    	byte[] studentsBytes=getContent(key+"_SUCCESS");
    	if(studentsBytes==null){
    		ImportSuccessDto dto=new ImportSuccessDto();
    		dto.setDone(false);
    		dto.setSuccessedCount(-1);
    		return dto;
    	}else{
    		Integer count=(Integer) SerializeUtil.unserialize(studentsBytes);
    		ImportSuccessDto dto=new ImportSuccessDto();
    		dto.setDone(true);
    		dto.setSuccessedCount(count);
    		return dto;
    	}
    }

    
    @Override
    @Transactional
    public ImportDto validate(MultipartFile file) throws Exception {
    	// 1024*1024 is 1,048,576 bytes; larger uploads are refused before the workbook is opened.
    	if(file.getSize()>1024*1024) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "导入数据不得超过1M");
    	}
        ImportDto dto=new ImportDto();    
        List<GradeStudentSaveDto> students = validateFile(file, dto);
    	// The key is a fixed prefix, a yyyyMMddHHmmss timestamp and a UUID without dashes (32 hex
    	// characters), so concurrent uploads in the same second still get distinct keys.
    	String key="tx:hw:TIANXIAO_GRADE_"+DateUtil.getStrByDateFormate(new Date(),"yyyyMMddHHmmss")+"_"+UUID.randomUUID().toString().replace("-","");
		// Rows are parked only when no row had an error, so a file with errors returns no key and
		// cannot be imported.
		if(CollectionUtils.isEmpty(dto.getErrors())){ //没有错误 才存入  不然这部分用不着
			saveContent(key,SerializeUtil.serialize(students));
			dto.setKey(key);
		}
        return dto;
    }
    
    /**
     * The workbook must have exactly two sheets with data on the second; its first row fixes the
     * column count, which must be at least 6, and rowCount <= 2 means there is no data below the
     * two header rows.
     */
    private List<GradeStudentSaveDto> validateFile(MultipartFile file, ImportDto dto)throws Exception {
    	Workbook wb=null;
		wb = WorkbookFactory.create(file.getInputStream());

    	int sheetSize=wb.getNumberOfSheets();
    	if(sheetSize!=2){
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "模板不对");
    	}
    	Sheet sheet=wb.getSheetAt(1);
    	int rowCount=sheet.getLastRowNum()+1;
    	int columnCount=sheet.getRow(0).getLastCellNum();
    	if(rowCount<=2){
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "无数据");
    	}
    	if(columnCount<6){
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "模板不对");
    	}
    	log.debug("[rowCount]={}-------------[columnCount]={}",rowCount,columnCount);
    	List<Object[]> list=getValuesFromExcel(sheet,rowCount,columnCount);
    	return getToSaveDtoFromExcel(list,dto);
    }
    
    /**
     * Data starts two rows below the first row; a row with cells past the header width aborts the
     * whole upload, and rows whose cells are all null or empty strings are skipped.
     */
    private List<Object[]> getValuesFromExcel(Sheet sheet,int rowCount,int columnCount){
    	List<Object[]> list=new ArrayList<Object[]>(rowCount);
        for (int r = sheet.getFirstRowNum()+2; r <= sheet.getLastRowNum(); r++) {
        	Row row = sheet.getRow(r);
            if (row == null) continue; 
            if(row.getLastCellNum()>columnCount){
                throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "成绩模板中有数据（第"+row.getLastCellNum()+"列）超过了模板区域，请更改后重新上传");
            }
            Object[] rowObj=new Object[columnCount];
            // Values are stored by their real column index, so cells missing at the start of a row
            // stay null in the array.
            for (int c = row.getFirstCellNum(); c < row.getLastCellNum(); c++) {
            	Cell cell = row.getCell(c); 
            	Object value=getValueFromCell(cell,c);
            	rowObj[c]=value;
            }
            //判断改行数据是否要导入
            boolean need=false; 
            for(Object o:rowObj){
            	if(o!=null){
            		String s=(String) o;
            		if(!"".equals(s)){
            			need=true;
            			break;
            		}
            	}
            }
            if(need){
            	list.add(rowObj);
            }
        }
        return list;
    }
    
    /**
     * Columns 1 to 5 are read as name, mobile, score, rank and comment; column 0 is not used.
     */
    private List<GradeStudentSaveDto> getToSaveDtoFromExcel(List<Object[]> list,ImportDto importDto){
        List<String> errors = Lists.newArrayList();
        List<GradeStudentSaveDto> students=Lists.newArrayList();
        boolean needGoOn = true;
        int errorCount=0;
    	for(int i=0;i<list.size();i++){
    		Object[] array=list.get(i);
    		String name=(String) array[1];
    		String mobile=(String) array[2];
    		String score=(String) array[3];
    		String rank=(String) array[4];
    		String comment=(String) array[5];
    		// After the first bad row no later row is added to the list, but each row is still
    		// checked so every error is reported; the error count and total count cover all
    		// non-empty rows.
    		boolean flag = checkEveryRow(i, name, mobile, score, rank, comment, errors);
    		if (flag) {
    		    needGoOn =false;
    		    errorCount++;
            } else{
                if(needGoOn == true){
                    GradeStudentSaveDto dto=new GradeStudentSaveDto();
                    dto.setName(name);
                    dto.setComment(comment);
                    dto.setMobile(mobile);
                    if(StringUtils.isNotBlank(rank)){
                        // checkEveryRow has already limited rank to at most nine digits, so
                        // parseInt cannot overflow.
                        dto.setRank(Integer.parseInt(rank));
                    }
                    dto.setScore(score);
                    students.add(dto);
                }
            }

    	}
    	importDto.setErrorCount(errorCount);
    	importDto.setTotalCount(list.size());
        importDto.setErrors(errors);
        return students;
    }
    
    /**
     * Returns true when the row has any error; one field can add more than one message, e.g.
     * mobile "abc" is both non-numeric and not starting with 1. Row numbers count non-empty data
     * rows from 1, not sheet rows.
     */
    private boolean checkEveryRow(int i,String name,String mobile,String score,String rank,String comment,List<String> errors){
    	log.debug("{},{},{},{},{},{}",i,name,mobile,score,rank,comment);
		boolean flag = false;
		if(StringUtils.isBlank(name)){
    		errors.add("第"+(i+1)+"条:学生姓名未填写");
    		flag = true;
        } else if (name.length() > 30){
            errors.add("第"+(i+1)+"条:学生姓名不得超过三十个字");
            flag = true;
        }
		if(StringUtils.isBlank(mobile)){
    		errors.add("第"+(i+1)+"条:手机号未填写");
    		flag = true;
        } else {
			if(!StringUtils.isNumeric(mobile) || mobile.length()!=11){
				errors.add("第"+(i+1)+"条:手机号需要为11位数字");
				flag = true;
			}
			// Reached for any non-blank mobile, so a too-short but numeric value like "2345" also
			// gets this second message.
			if(mobile.charAt(0)!='1'){
				errors.add("第"+(i+1)+"条:手机号需要为1开头数字");
				flag = true;
			}
		}
		if(StringUtils.isBlank(score)){
			errors.add("第"+(i+1)+"条:学生成绩未填写");
			flag = true;
		} else if(isNumeric(score)){
			Float s=Float.parseFloat(score);
			if(s<0 || s>9999.99){
				errors.add("第"+(i+1)+"条:学生成绩不得小于0分或者超过9999分");
				flag = true;
			}
		} else if (score.length() > 10){
			errors.add("第"+(i+1)+"条:学生成绩不得超过十个字");
			flag = true;
		}
		if(StringUtils.isBlank(comment)){
    		errors.add("第"+(i+1)+"条:评语未填写");
			flag = true;
        }
		if(StringUtils.isNotBlank(rank)){
			if(!StringUtils.isNumeric(rank) ){
				errors.add("第"+(i+1)+"条:排名需要为整数且大于0");
				flag = true;
			} else if(rank.length()>9){
    			errors.add("第"+(i+1)+"条:排名需要为整数且不得超过9位");
				flag = true;
			} else if(Integer.parseInt(rank)==0){
				errors.add("第"+(i+1)+"条:排名需要为整数且大于0");
				flag = true;
			}
		}
		return flag;
    }

    /**
     * Converts a cell to a String for most types, but a date-formatted numeric or formula cell
     * yields a Date; a null cell yields the empty string.
     */
    public Object getValueFromCell(Cell cell,int c){
		if(cell==null){
			return "";
		}
		Object value=null;
		switch(cell.getCellType()){
		case Cell.CELL_TYPE_STRING:
			value=cell.getStringCellValue();
			break;
		case Cell.CELL_TYPE_FORMULA:
	        Double numericValue = null;
	        // getNumericCellValue throws IllegalStateException when the formula's result is text,
	        // and that text is taken instead.
	        try {    
				numericValue = cell.getNumericCellValue();
	        } catch (IllegalStateException e) {    
				value = cell.getStringCellValue();  
	        }
	        if(numericValue == null){
	        	// 公式结果为文本，已取字符串值
	        }else if(org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)){
	        	value=cell.getDateCellValue();
			}else{
				value=String.valueOf(numericValue);
			}
			break;
		case Cell.CELL_TYPE_NUMERIC:
			if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {  
                value=cell.getDateCellValue();  
            } else {
            	String cellFormat="General";
            	double d=cell.getNumericCellValue();
            	cellFormat=cell.getCellStyle().getDataFormatString();
                // Column 3 is the score and keeps its decimals, e.g. 85.5 becomes "85.5"; other
                // columns are rounded to a whole number so a long mobile like 13800000000 does not
                // come out as "1.38E10".
                value=c==3?String.valueOf(d):new DecimalFormat("0").format(d);
            	if("General".equals(cellFormat)||"@".equals(cellFormat)){
                log.debug("[value]={}",cell.getNumericCellValue());
                    // With General or text format a whole score such as 85.0 is cut to "85"; under
                    // any other format it stays "85.0".
                    if (c == 3 && String.valueOf(d).endsWith("0")) {
                        value = String.valueOf((int) d);
                    }
                }
            }
			break;  
		case Cell.CELL_TYPE_BLANK:
			value="";
			break;
		case Cell.CELL_TYPE_BOOLEAN:  
		    value=String.valueOf(cell.getBooleanCellValue()); 
		    break;  
		case Cell.CELL_TYPE_ERROR:
		    value=String.valueOf(cell.getErrorCellValue());  
		    break;
		default:
			value="";
			break;
		}
		return value;
	}
    
    /**
     * setNX writes only when the key is absent, and the 300-second expiry is set whether or not
     * that write happened.
     */
    private boolean saveContent(final String key,final byte[] contents) {
		boolean result=redisTemplate.execute(new RedisCallback<Boolean>() {
			@Override
			public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
				boolean result = connection.setNX(key.getBytes(), contents);
				connection.expire(key.getBytes(), 300l);
				return result;
			}
		});
		return result;
	}
	
	/**
	 * Returns null when the key is absent or has expired, which callers treat as an expired upload
	 * or an unfinished import.
	 */
	private byte[] getContent(final String key){
		byte[] result=redisTemplate.execute(new RedisCallback<byte[]>() {
			@Override
			public byte[] doInRedis(RedisConnection connection)	throws DataAccessException {
				return connection.get(key.getBytes());
			}
		});
		return result;
	}
}
