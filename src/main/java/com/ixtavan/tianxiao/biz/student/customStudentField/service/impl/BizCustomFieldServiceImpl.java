/*
 * Reads and writes an org's student form: student info from OrgStudentService merged with the
 * org's custom fields and their stored values, plus lookups of field options, date fields, finance
 * balance and pay and class-hour statistics. Reads build a StudentInfoDto, either full info
 * through getStudentInfo or base info through setStudentBaseInfo, and may let a callback or
 * setClassHour add to it. Each read ends in toResponse, which copies the dto onto an
 * OrgStudentResponse and has CustomFieldValueService attach the field values. Writes go through
 * save, which stores the custom values first, then adds or modifies the student, then points the
 * stored values at the student's id. The three public write methods run this in one transaction
 * that rolls back on any exception.
 */
package com.ixtavan.tianxiao.biz.student.customStudentField.service.impl;

import com.ixtavan.tianxiao.biz.student.customStudentField.service.BizCustomFieldService;
import com.ixtavan.tianxiao.biz.student.dto.SetInfoCallback;
import com.ixtavan.tianxiao.biz.student.dto.response.OrgStudentInfo;
import com.ixtavan.tianxiao.biz.student.dto.response.OrgStudentResponse;
import com.ixtavan.tianxiao.biz.student.dto.response.SimpleFieldDto;
import com.ixtavan.tianxiao.dal.finance.dao.TxStudentFinanceAccountDao;
import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceAccount;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldDao;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldValueDao;
import com.ixtavan.tianxiao.dal.roster.dao.TXCustomOptionDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomField;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.dal.roster.po.TXCustomOption;
import com.ixtavan.tianxiao.sal.signup.dto.request.StudentBalanceRequestDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.StudentBalanceResponseDto;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldService;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldValueService;
import com.ixtavan.tianxiao.sal.student.dto.StudentInfoDto;
import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentCommenRequestDto;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The student form of the biz layer: a student's info together with the org's custom fields and their
 * values (sal.student's CustomFieldService / CustomFieldValueService, OrgStudentService). The Long that the
 * save/update methods take beside the form is the org's id.
 */
@Service
public class BizCustomFieldServiceImpl implements BizCustomFieldService {

    @Autowired
    private OrgStudentService orgStudentService;
    @Autowired
    private CustomFieldService customFieldService;
    @Autowired
    private CustomFieldValueService customFieldValueService;
    @Autowired
    private CustomFieldDao customFieldDao;
    @Autowired
    private CustomFieldValueDao customFieldValueDao;
    @Autowired
    private TXCustomOptionDao txCustomOptionDao;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private TxStudentFinanceAccountDao txStudentFinanceAccountDao;

    @Override
    public Object listCustomFields(Long orgId, Integer usage) {
        // Hands back whatever CustomFieldService builds for the org, typed as Object so callers
        // receive it as is.
        return customFieldService.getCustomFieldList(orgId);
    }

    @Override
    public Map<Long, List<TXCustomOption>> getOptions(Collection<Long> fieldIds) {
        // LinkedHashMap keeps the keys in the order the ids arrive; a repeated id is looked up
        // again and keeps its first position.
        Map<Long, List<TXCustomOption>> map = new LinkedHashMap<>();
        // A null collection yields an empty map rather than an exception.
        if (fieldIds != null) {
            for (Long fieldId : fieldIds) {
                // One DAO query per field id, so the number of queries equals the size of the
                // collection.
                map.put(fieldId, txCustomOptionDao.getTXCustomOptionList(fieldId));
            }
        }
        return map;
    }

    /**
     * The student's full info (or an empty form for a studentId of 0 or less) with every field of the form.
     */
    @Override
    public OrgStudentResponse getOrgStudentInfo(Long orgId, Integer cascadeId, Long studentId, Integer type) {
        // An empty dto stands for a new student: for a null, zero or negative id no service call
        // is made, and the response carries only the form's fields.
        StudentInfoDto dto = new StudentInfoDto();
        if (studentId != null && studentId > 0) {
            StudentCommenRequestDto request = new StudentCommenRequestDto();
            request.setStudentId(studentId);
            request.setApplicationType(type);
            // Replaces the empty dto with the full info; type travels as the request's
            // applicationType.
            dto = orgStudentService.getStudentInfo(request, orgId, cascadeId);
        }
        // systemOnly is false, so custom fields are attached as well as system ones.
        return toResponse(dto, orgId, studentId, false);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long saveOrgStudentInfo2(OrgStudentInfo orgStudentInfo, Long orgId, Integer cascadeId) {
        // true only matters when the form has no studentId: the add then goes through
        // addStudentIgnoreExistMobile.
        return save(orgStudentInfo, orgId, cascadeId, true);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long saveOrgStudentInfo(OrgStudentInfo orgStudentInfo, Long orgId, Integer cascadeId) {
        // false sends an add through addStudent, so its handling of an existing mobile applies.
        return save(orgStudentInfo, orgId, cascadeId, false);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateOrgStudentInfo(OrgStudentInfo orgStudentInfo, Long orgId) {
        // Rejects a missing or non-positive id up front, so save can never take its add branch
        // from here; the IllegalArgumentException rolls the transaction back.
        Preconditions.checkArgument(orgStudentInfo.getStudentId() != null && orgStudentInfo.getStudentId() > 0,
                "studentId is illegal");
        // cascadeId is read from the form itself, whereas the save methods take it as an argument.
        save(orgStudentInfo, orgId, orgStudentInfo.getCascadeId(), false);
    }

    /**
     * Saves the form's values (system fields land on the form's own properties), then adds the student (no
     * studentId yet; ignoreExistMobile lets a mobile already in the org through) or changes it, and ties the
     * newly saved values to the student.
     */
    private Long save(OrgStudentInfo info, Long orgId, Integer cascadeId, boolean ignoreExistMobile) {
        // Checked before anything is written; a null or non-positive orgId throws
        // IllegalArgumentException.
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        // Set before the values are saved and before the property copy below, so both steps see
        // the flag.
        info.setIsStudent(true);
        Long studentId = info.getStudentId();
        // Values are stored before the student exists; for a new student studentId is still null
        // or non-positive here, so the returned ids are kept to attach the values once an id is
        // known.
        List<Long> valueIds = customFieldValueService.saveOrUpdateCustomFieldValues(info, studentId, orgId);
        StudentInfoDto dto = new StudentInfoDto();
        // Spring BeanUtils copies the like-named, type-compatible properties; cascadeId is then
        // overwritten with the argument.
        BeanUtils.copyProperties(info, dto);
        dto.setCascadeId(cascadeId);
        // Null, zero or negative means add: for example, studentId 0 goes to an add call, and the
        // returned id is written back so the caller's form object carries it.
        if (studentId == null || studentId <= 0) {
            studentId = ignoreExistMobile
                    ? orgStudentService.addStudentIgnoreExistMobile(dto, info.getCommentsResp(), info.getTagsResp(), orgId).getStudentId()
                    : orgStudentService.addStudent(dto, info.getCommentsResp(), info.getTagsResp(), orgId).getStudentId();
            info.setStudentId(studentId);
        } else {
            // An existing student is modified in place, and studentId stays the form's own value.
            orgStudentService.modStudent(dto, info.getCommentsResp(), info.getTagsResp(), orgId);
        }
        // With no saved values there is nothing to attach, and getByIds is skipped.
        if (!valueIds.isEmpty()) {
            // Reloads each saved value and rewrites only its studentId column; for an add this
            // links values saved before the student existed, and for a modify it writes the same
            // id again.
            for (CustomFieldValue value : customFieldValueDao.getByIds(valueIds)) {
                value.setStudentId(studentId);
                customFieldValueDao.update(value, "studentId");
            }
        }
        return studentId;
    }

    /**
     * The student's base info, filled further by the callback (its params: orgId, studentId, cascadeId,
     * applicationType), with every field of the form and, when asked, the balance.
     */
    @Override
    public OrgStudentResponse getOrgStudentInfoWithCallback(Long orgId, Integer cascadeId, Long studentId, Integer roleType,
            boolean isIncludeBalance, SetInfoCallback<StudentInfoDto> callback) {
        // Base info is loaded before the callback so the callback can read and extend it.
        StudentInfoDto dto = baseInfo(orgId, cascadeId, studentId);
        // A null callback leaves the base info as it is.
        if (callback != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("orgId", orgId);
            params.put("studentId", studentId);
            params.put("cascadeId", cascadeId);
            params.put("applicationType", roleType);
            callback.setInfos(dto, params);
        }
        // Built after the callback so everything it added is copied onto the response.
        OrgStudentResponse response = toResponse(dto, orgId, studentId, false);
        if (isIncludeBalance) {
            // Reuses findStudentBalanceInfo with change records off; with no OrgStudent on the
            // request, the student row is loaded there by id.
            StudentBalanceRequestDto request = new StudentBalanceRequestDto();
            request.setOrgId(orgId);
            request.setStudentId(studentId);
            request.setNeedBanlacneChangeRecords(false);
            // A null studentId fails the precondition inside findStudentBalanceInfo.
            response.setBalance(findStudentBalanceInfo(request).getBalance());
        }
        return response;
    }

    /** The student's base info with the system fields of the form only. */
    @Override
    public OrgStudentResponse getOrgStudentBase1Info(Long orgId, Integer cascadeId, Long studentId, Integer roleType) {
        // systemOnly true limits the attached values to system fields.
        return toResponse(baseInfo(orgId, cascadeId, studentId), orgId, studentId, true);
    }

    /** The student's base info with the class hours (total and finished), for the kexiao screens. */
    @Override
    public OrgStudentResponse getOrgStudentInfoForKeXiao(Long orgId, Integer cascadeId, Long studentId, Integer roleType) {
        StudentInfoDto dto = baseInfo(orgId, cascadeId, studentId);
        // Class hours are keyed by the userId that setStudentBaseInfo put on the dto, not by
        // studentId.
        orgStudentService.setClassHour(dto.getUserId(), orgId, dto);
        return toResponse(dto, orgId, studentId, true);
    }

    @Override
    public StudentBalanceResponseDto findStudentBalanceInfo(StudentBalanceRequestDto requestDto) {
        // Both ids are needed for the account lookup; either one null throws
        // IllegalArgumentException.
        Preconditions.checkArgument(requestDto.getOrgId() != null && requestDto.getStudentId() != null,
                "orgId and studentId are required");
        TxStudentFinanceAccount account = txStudentFinanceAccountDao.getFinanceAccount(requestDto.getOrgId(),
                requestDto.getStudentId());
        // Built from the account with an empty change-record list; a missing account is handled by
        // newInstance.
        StudentBalanceResponseDto response = StudentBalanceResponseDto.newInstance(account, Collections.emptyList());
        response.setStudentId(requestDto.getStudentId());
        // A student handed in on the request saves a query; otherwise it is loaded by id, and when
        // none is found, name and mobile stay unset.
        OrgStudent student = requestDto.getOrgStudent() != null ? requestDto.getOrgStudent()
                : orgStudentDao.getById(requestDto.getStudentId());
        if (student != null) {
            response.setStudentName(student.getName());
            response.setMobile(student.getMobile());
        }
        return response;
    }

    /** Pay money, class hours and classes of the student (by user id) onto the response. */
    @Override
    public void fillStatistics(Long orgId, Long userId, OrgStudentResponse orgStudentInfo) {
        // Scratch dto: the service setters fill it, and only four of its values are copied out.
        StudentInfoDto dto = new StudentInfoDto();
        orgStudentService.setStudentBaseInfo(orgStudentInfo.getStudentId(), orgId, orgStudentInfo.getCascadeId(), dto);
        // Uses the orgNumber that setStudentBaseInfo just set, so this call must follow it.
        orgStudentService.setPayMoneyAndTimes(userId, dto.getOrgNumber(), orgId, dto);
        // Uses the userId argument rather than one read from base info.
        orgStudentService.setClassHour(userId, orgId, dto);
        orgStudentInfo.setPayMoney(dto.getPayMoney());
        orgStudentInfo.setTotalClassTime(dto.getTotalClassTime());
        orgStudentInfo.setFinishClassTime(dto.getFinishClassTime());
        orgStudentInfo.setSumClasses(dto.getSumClasses());
    }

    /** The org's date fields (system and custom, paused or not). */
    @Override
    public List<SimpleFieldDto> getDateList(Long orgId) {
        List<SimpleFieldDto> list = new ArrayList<>();
        // Passes a null condition; of the fields returned, only those whose type equals DAY_DATE's
        // type code are kept, in DAO order.
        for (CustomField field : customFieldDao.getCustomFieldListWithCondition(orgId, null)) {
            if (CustomFieldType.DAY_DATE.getType().equals(field.getType())) {
                SimpleFieldDto dto = new SimpleFieldDto();
                dto.setId(field.getId());
                dto.setName(field.getName());
                dto.setLabel(field.getLabel());
                dto.setType(field.getType());
                list.add(dto);
            }
        }
        return list;
    }

    /**
     * Shared start of the base-info reads; the ids are set after setStudentBaseInfo so they hold
     * the arguments whatever the service wrote.
     */
    private StudentInfoDto baseInfo(Long orgId, Integer cascadeId, Long studentId) {
        StudentInfoDto dto = new StudentInfoDto();
        orgStudentService.setStudentBaseInfo(studentId, orgId, cascadeId, dto);
        dto.setStudentId(studentId);
        dto.setOrgId(orgId);
        dto.setCascadeId(cascadeId);
        return dto;
    }

    private OrgStudentResponse toResponse(StudentInfoDto dto, Long orgId, Long studentId, boolean systemOnly) {
        OrgStudentResponse response = new OrgStudentResponse();
        // Copies like-named properties of the dto; isStudent is then forced to true.
        BeanUtils.copyProperties(dto, response);
        response.setIsStudent(true);
        // A null or non-positive studentId becomes -1, so the service always receives a non-null
        // id; for example, studentId 0 is passed as -1.
        customFieldValueService.setCustomFieldValues(response, orgId, true,
                studentId != null && studentId > 0 ? studentId : -1L, systemOnly);
        return response;
    }
}
