/*
 * Creates or updates a student from PC form or import data and keeps the student's custom field
 * values and their combined search text in step. addStudentInfo maps the incoming DTO to a
 * StudentInfoDto and parses the tags. It then either modifies a matching student or adds a new one
 * through OrgStudentService. When custom field values are given, it upserts them with
 * saveFieldValues and rewrites the student's customSearchValue from buildCustomSearchValue, all in
 * one transaction that rolls back on any Exception.
 */
package com.ixtavan.tianxiao.sal.student.pc.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.points.po.PointsStudentDto;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldValueDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.dto.query.CommonSearchRequestDto;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.dto.StudentCourseStatisticsDetail;
import com.ixtavan.tianxiao.sal.student.dto.StudentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.TagInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.request.PointsStudentRequest;
import com.ixtavan.tianxiao.sal.student.dto.response.pc.SignupStudentListDto;
import com.ixtavan.tianxiao.sal.student.dto.response.pc.StudentInfoResponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.pc.StudentListResponseDto;
import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;
import com.ixtavan.tianxiao.sal.student.pc.StudentListExcelDto;
import com.ixtavan.tianxiao.sal.student.pc.StudentUserService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The PC student services that callers in the program use: adding a student from the PC form or an
 * import row (with its custom field values) and the search text of custom field values. The PC list,
 * search, export, sign-up and points queries of the interface have no caller in the program and are
 * not implemented.
 */
@Service
public class StudentUserServiceImpl implements StudentUserService {

    private static final Logger log = LoggerFactory.getLogger(StudentUserServiceImpl.class);

    @Autowired
    private OrgStudentService orgStudentService;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private CustomFieldValueDao customFieldValueDao;

    @Override
    public Long addStudentInfo(Long orgId, Integer userId, StudentListResponseDto studentInfo) throws Exception {
        // Delegates with isLimit false and no custom values, so it always adds a new student and
        // leaves custom field values and search text untouched.
        return addStudentInfo(orgId, userId, studentInfo, false, null);
    }

    @Override
    public Long addStudentInfo(Long orgId, Integer userId, StudentListResponseDto studentInfo, boolean isLimit) throws Exception {
        // Lets the caller choose isLimit but passes no custom values, so only the student and its
        // tags are written.
        return addStudentInfo(orgId, userId, studentInfo, isLimit, null);
    }

    /**
     * Adds the student (added by staff userId, the cascade id; 0 for the org) with its tags (tagsStr, comma
     * separated) and custom field values, and returns its id. With isLimit (an import that updates repeats)
     * a student of the org with the same name and mobile is updated instead.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long addStudentInfo(Long orgId, Integer userId, StudentListResponseDto studentInfo, boolean isLimit,
            List<CustomFieldValue> customFieldValuelist) throws Exception {
        StudentInfoDto dto = toStudentInfoDto(studentInfo, userId);
        List<TagInfoDto> tags = tags(studentInfo.getTagsStr());
        // Only with isLimit is the org searched, for a student with both the same mobile and the
        // same name. That student's id is then set on the DTO so modStudent changes it instead of
        // a second student being added.
        OrgStudent existing = isLimit ? orgStudentDao.getStudentByMobileAndName(orgId, dto.getMobile(), dto.getName()) : null;
        Long studentId;
        if (existing != null) {
            dto.setStudentId(existing.getId());
            orgStudentService.modStudent(dto, null, tags, orgId);
            studentId = existing.getId();
        } else {
            studentId = orgStudentService.addStudent(dto, null, tags, orgId).getStudentId();
        }
        // Custom values are saved only after the student id is known. The search text is rebuilt
        // from the values the DAO returns for the student, and a blank result is stored as null.
        if (customFieldValuelist != null && !customFieldValuelist.isEmpty()) {
            saveFieldValues(orgId, studentId, customFieldValuelist);
            String search = buildCustomSearchValue(customFieldValueDao.searchValuesByConfig(orgId, true, studentId, null), false, false,
                    studentId, orgId, true);
            OrgStudent student = new OrgStudent();
            student.setId(studentId);
            student.setCustomSearchValue(StringUtils.isBlank(search) ? null : search);
            // The OrgStudent carries nothing but the id and the new search text, and only
            // customSearchValue is named for the update.
            orgStudentDao.update(student, true, "customSearchValue");
        }
        // Logged after all writes but before the transaction commits, so a rollback at commit
        // still leaves this line in the log.
        log.info("student added or updated from PC, orgId={}, studentId={}", orgId, studentId);
        return studentId;
    }

    /**
     * The search text of the values: each value's search value (as CustomFieldType builds it from the
     * stored JSON), joined with commas; empty when none has one.
     */
    @Override
    public String buildCustomSearchValue(List<CustomFieldValue> fieldlist, boolean isSearch, boolean isExcel, Long studentId, Long orgId,
            Boolean type) {
        List<String> texts = new ArrayList<>();
        if (fieldlist != null) {
            for (CustomFieldValue value : fieldlist) {
                // A value that has stored JSON but no search value yet gets one built in place,
                // which changes the caller's object. Blank search values are then left out. E.g.
                // search values "Beijing", "" and "Grade 3" give "Beijing,Grade 3", and a null or
                // empty list gives an empty string.
                if (value.getSearchValue() == null && StringUtils.isNotBlank(value.getValue())) {
                    CustomFieldType.buildSearchValue(value);
                }
                if (StringUtils.isNotBlank(value.getSearchValue())) {
                    texts.add(value.getSearchValue());
                }
            }
        }
        return String.join(",", texts);
    }

    /**
     * Upserts each value by field id and student. It first stamps org, student and update time on
     * the caller's object and builds its search value. It then updates the value, search value and
     * update time of an existing row, or inserts the object with a creation time when the student
     * has no row for that field.
     */
    private void saveFieldValues(Long orgId, Long studentId, List<CustomFieldValue> values) {
        Date now = new Date();
        for (CustomFieldValue value : values) {
            value.setOrgId(orgId);
            value.setStudentId(studentId);
            value.setUpdateTime(now);
            CustomFieldType.buildSearchValue(value);
            CustomFieldValue stored = customFieldValueDao.getCustomFieldValue(value.getFieldId(), true, studentId);
            if (stored != null) {
                stored.setValue(value.getValue());
                stored.setSearchValue(value.getSearchValue());
                stored.setUpdateTime(now);
                customFieldValueDao.update(stored, true, "value", "searchValue", "updateTime");
            } else {
                value.setCreateTime(now);
                customFieldValueDao.save(value);
            }
        }
    }

    private static StudentInfoDto toStudentInfoDto(StudentListResponseDto info, Integer cascadeId) {
        StudentInfoDto dto = new StudentInfoDto();
        dto.setName(info.getName());
        dto.setMobile(info.getMobile());
        // A null or negative gender becomes null, e.g. -1 means unset and 1 stays 1.
        dto.setGender(info.getGender() == null || info.getGender() < 0 ? null : info.getGender().intValue());
        dto.setSource(info.getSource());
        // The form's own adder is kept when present; only when it is null is the calling user's
        // cascade id used.
        dto.setAddCascadeId(info.getAddCascadeId() != null ? info.getAddCascadeId() : cascadeId);
        dto.setRelationship(info.getRelationship());
        dto.setParentName(info.getParentName());
        dto.setParentMobile(info.getParentMobile());
        dto.setBirthday(info.getBirthday());
        dto.setSchool(info.getSchool());
        dto.setDegreeClass(info.getDegreeClass());
        dto.setAddress(info.getAddress());
        dto.setQq(info.getQq());
        dto.setMail(info.getMail());
        dto.setAreaId(info.getAreaId());
        dto.setLatitude(info.getLatitude());
        dto.setLongitude(info.getLongitude());
        return dto;
    }

    /**
     * Splits tags on ASCII and full-width commas, trims them and drops blanks and repeats while
     * keeping first-seen order. E.g. "math， english,math,," gives math and english, and a blank
     * string gives an empty list.
     */
    private static List<TagInfoDto> tags(String tagsStr) {
        List<TagInfoDto> tags = new ArrayList<>();
        if (StringUtils.isNotBlank(tagsStr)) {
            Set<String> contents = new LinkedHashSet<>();
            for (String t : tagsStr.replaceAll("，", ",").split(",")) {
                if (StringUtils.isNotBlank(t)) {
                    // Blankness is checked before trimming, and trimming happens before adding to
                    // the set, so " math" and "math" count as one tag.
                    contents.add(t.trim());
                }
            }
            for (String content : contents) {
                TagInfoDto tag = new TagInfoDto();
                tag.setContent(content);
                tags.add(tag);
            }
        }
        return tags;
    }

    /**
     * This and every following override throw UnsupportedOperationException at once, so a new
     * caller fails at run time instead of getting an empty result.
     */
    @Override
    public StudentInfoResponseDto getBaseInfo(Long orgId, Long studentId) {
        throw new UnsupportedOperationException("StudentUserService.getBaseInfo has no caller in this program");
    }

    @Override
    public void editStudentInfo(Long orgId, StudentListResponseDto info) {
        throw new UnsupportedOperationException("StudentUserService.editStudentInfo has no caller in this program");
    }

    @Override
    public void BatchDelStudent(Long orgId, Set<Long> studentIdSet) {
        throw new UnsupportedOperationException("StudentUserService.BatchDelStudent has no caller in this program");
    }

    @Override
    public List<StudentListResponseDto> searchStudentByCustomParams(long orgId, Integer userId, CommonSearchRequestDto request, PageDto pageDto) {
        throw new UnsupportedOperationException("StudentUserService.searchStudentByCustomParams has no caller in this program");
    }

    @Override
    public StudentListExcelDto getPcStudentList(Long orgId, Integer userId, CommonSearchRequestDto request, PageDto pageDto) {
        throw new UnsupportedOperationException("StudentUserService.getPcStudentList has no caller in this program");
    }

    @Override
    public void addSysBacklog(Long orgId, Long stuId, Long classId) {
        throw new UnsupportedOperationException("StudentUserService.addSysBacklog has no caller in this program");
    }

    @Override
    public void updateSysBacklog(Long orgId, Long stuId) {
        throw new UnsupportedOperationException("StudentUserService.updateSysBacklog has no caller in this program");
    }

    @Override
    public List<SignupStudentListDto> getStudentListForSignup(Long orgId, String filter, PageDto page) {
        throw new UnsupportedOperationException("StudentUserService.getStudentListForSignup has no caller in this program");
    }

    @Override
    public List<StudentCourseStatisticsDetail> getStuCourseStatisticsDetailList(Long orgId, Integer userId, CommonSearchRequestDto request,
            PageDto pageDto) {
        throw new UnsupportedOperationException("StudentUserService.getStuCourseStatisticsDetailList has no caller in this program");
    }

    @Override
    public void excelStudentsAndSignUpDetail(Map<String, Object> studentResTotal, List<StudentCourseStatisticsDetail> studentResDetails,
            OutputStream output) {
        throw new UnsupportedOperationException("StudentUserService.excelStudentsAndSignUpDetail has no caller in this program");
    }

    @Override
    public List<PointsStudentDto> listStudentByCascade(Long orgId, Integer userId, CommonSearchRequestDto request, PageDto page) {
        throw new UnsupportedOperationException("StudentUserService.listStudentByCascade has no caller in this program");
    }

    @Override
    public List<PointsStudentDto> searchPointsWithStudent(Long orgId, Integer userId, PointsStudentRequest request, PageDto page) {
        throw new UnsupportedOperationException("StudentUserService.searchPointsWithStudent has no caller in this program");
    }
}
