/*
 * Turns an org's teacher rows into response DTOs keyed by the teacher's user id. Each public
 * method gets org teacher rows from OrgTeacherDao, either paged or by a set of user ids, and
 * passes them to build. build loads the matching teacher profiles and their avatar storage rows in
 * one batch each and merges them. getOrgTeacherMap and getOrgTeacherDetail index the id-based list
 * by teacher id.
 */
package com.ixtavan.tianxiao.sal.teacher.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.storage.dao.StorageDao;
import com.ixtavan.tianxiao.dal.storage.po.Storage;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.sal.teacher.api.TeacherService;
import com.ixtavan.tianxiao.sal.teacher.dto.OrgTeacherResponseDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.storage.StorageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The teachers of an org by teacher id (the teacher's user id, as in org_teachers.user_id), with the name and avatar
 * URL of their profile (cdb.teacher). Teachers of the org without a profile are left out.
 */
@Service
public class TeacherServiceImpl implements TeacherService {

    @Autowired
    private OrgTeacherDao orgTeacherDao;
    @Autowired
    private TeacherDao teacherDao;
    @Autowired
    private StorageDao storageDao;

    @Override
    public List<OrgTeacherResponseDto> getOrgTeacherList(Long orgId, PageDto pageDto) {
        return build(orgTeacherDao.getTeachersByOrgId(orgId, pageDto));
    }

    @Override
    public OrgTeacherResponseDto getOrgTeacherDetail(Long orgId, Long teacherId) {
        // Returns null when the teacher is not in the org or has no profile.
        return getOrgTeacherMap(orgId, Collections.singleton(teacherId)).get(teacherId);
    }

    @Override
    public List<OrgTeacherResponseDto> getOrgTeacherList(Long orgId, Collection<Long> teacherIds) {
        // A null or empty id collection returns an empty list without querying.
        if (CollectionUtils.isEmpty(teacherIds)) {
            return new ArrayList<>();
        }
        return build(orgTeacherDao.getTeacherByUserIdsAndOrgId(orgId, teacherIds, null, null));
    }

    @Override
    public Map<Long, OrgTeacherResponseDto> getOrgTeacherMap(Long orgId, Collection<Long> teacherIds) {
        Map<Long, OrgTeacherResponseDto> map = new LinkedHashMap<>();
        // The LinkedHashMap keeps the list's order, and build already drops repeated ids, so each
        // key is put once.
        for (OrgTeacherResponseDto dto : getOrgTeacherList(orgId, teacherIds)) {
            map.put(dto.getTeacherId(), dto);
        }
        return map;
    }

    private List<OrgTeacherResponseDto> build(List<OrgTeacher> orgTeachers) {
        List<OrgTeacherResponseDto> result = new ArrayList<>();
        Set<Long> userIds = new HashSet<>();
        for (OrgTeacher orgTeacher : orgTeachers) {
            userIds.add(orgTeacher.getUserId());
        }
        // No org rows means no profile or storage query is made.
        if (userIds.isEmpty()) {
            return result;
        }
        Map<Long, Teacher> teachers = new LinkedHashMap<>();
        Set<Long> avatarIds = new HashSet<>();
        for (Teacher teacher : teacherDao.getByUserIds(userIds)) {
            teachers.put(teacher.getUserId(), teacher);
            if (teacher.getAvatar() != null) {
                avatarIds.add(teacher.getAvatar());
            }
        }
        // Storage is queried only when some profile has an avatar id.
        Map<Long, Storage> storages = avatarIds.isEmpty() ? new LinkedHashMap<>() : storageDao.getStorageMapByIds(avatarIds);
        Set<Long> done = new HashSet<>();
        for (OrgTeacher orgTeacher : orgTeachers) {
            Teacher teacher = teachers.get(orgTeacher.getUserId());
            // Rows whose user has no profile are dropped, and done keeps only the first row of
            // each user: two org rows for user 7 give one DTO with the first row's mobile. The
            // output follows the DAO's row order.
            if (teacher == null || !done.add(teacher.getUserId())) {
                continue;
            }
            OrgTeacherResponseDto dto = new OrgTeacherResponseDto();
            dto.setTeacherId(teacher.getUserId());
            dto.setTeacherName(teacher.getRealName());
            dto.setMobile(orgTeacher.getMobile());
            Storage storage = teacher.getAvatar() == null ? null : storages.get(teacher.getAvatar());
            // An avatar id whose storage row is missing leaves avatar null instead of failing.
            if (storage != null) {
                dto.setAvatar(StorageUtil.constructUrl(storage.getFid(), storage.getMimetype(), storage.getSn()));
            }
            result.add(dto);
        }
        return result;
    }
}
