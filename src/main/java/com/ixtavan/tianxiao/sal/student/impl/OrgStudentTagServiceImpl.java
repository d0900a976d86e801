/*
 * Keeps the free-text tags of an organization's subjects, which are either enrolled students (type
 * ORG_STUDENTS, stored under the student's userId) or consult users (any other type, stored under
 * the consult user id). Each entry point that takes a subject id first loads the student or
 * consult user and rejects it unless its orgId matches the caller's orgId, then reads or writes
 * through TxStudentTagDao. addStudentTag replaces a subject's whole tag set, batchHandleTags edits
 * tags one at a time, and mergeTags moves one consult user's tags onto another. tagDto2Po is the
 * shared point where the subject type decides which owner column of a tag is filled.
 */
package com.ixtavan.tianxiao.sal.student.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentTagDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentTag;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentTagService;
import com.ixtavan.tianxiao.sal.student.constant.Biz;
import com.ixtavan.tianxiao.sal.student.dto.TagInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentCommenRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgTagListResopnseDto;
import com.ixtavan.tianxiao.sal.student.enums.StudentErrorCode;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrgStudentTagServiceImpl implements OrgStudentTagService {
    private static final Logger log = LoggerFactory.getLogger(OrgStudentTagServiceImpl.class);

    @Autowired
    private OrgStudentDao orgStudentsDao;
    @Autowired
    private TxConsultUserDao txConsultUserDao;
    @Autowired
    private TxStudentTagDao txStudentTagDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<TagInfoDto> addStudentTag(List<TagInfoDto> tagDtos, Integer type, Long studentId, Long orgId) {
        if (type == null || studentId == null || CollectionUtils.isEmpty(tagDtos)) {
            log.warn("add comments error: type ,studentId or tags is null!");
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }
        OrgStudent student = null;
        if (type == StudentType.ORG_STUDENTS.getCode()) {
            student = orgStudentsDao.getById(studentId);
            if (student == null || student.getOrgId().longValue() != orgId.longValue()) {
                throw new BussinessException(StudentErrorCode.STUDENT_NOT_EXIST);
            }
        } else {
            // A consult user has no OrgStudent, so a placeholder carrying only orgId is built for
            // tagDto2Po to read. Its userId stays null.
            student = new OrgStudent();
            TxConsultUser user = txConsultUserDao.getById(studentId);
            if (user == null || user.getOrgId().longValue() != orgId.longValue()) {
                throw new BussinessException(StudentErrorCode.CONSULT_USER_NOT_EXIST);
            }
            student.setOrgId(user.getOrgId());
        }
        // The size limit is checked only after the subject lookup, so an unknown subject is
        // reported before too many tags.
        if (tagDtos.size() > Biz.MAX_TAGS) {
            throw new BussinessException(StudentErrorCode.MAX_TAGS);
        }
        List<TxStudentTag> tags = Lists.newArrayList();
        // The entities are built before the delete, so content longer than 15 characters throws
        // before any existing tag is removed.
        if (type == StudentType.ORG_STUDENTS.getCode()) {
            tags = getTagsByTagDtos(tagDtos, type, student, null);
            txStudentTagDao.delTags(student.getUserId(), orgId);
        } else {
            tags = getTagsByTagDtos(tagDtos, type, student, studentId);
            txStudentTagDao.delTagsByConsulterId(studentId, orgId);
        }
        log.info("tags insert param:{}", tags);
        txStudentTagDao.saveAll(tags);
        // Tag ids are read from the same entity objects after saveAll, so they hold whatever
        // saveAll set on them.
        List<TagInfoDto> result = Lists.newArrayList();
        for (TxStudentTag txStudentTag : tags) {
            TagInfoDto dto = new TagInfoDto();
            dto.setContent(txStudentTag.getContent());
            dto.setTagId(txStudentTag.getId());
            result.add(dto);
        }
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delStudentTag(StudentCommenRequestDto studentCommenRequestDto, Long orgId) {
        if (studentCommenRequestDto.getTagId() == null) {
            log.warn("del tag error: tagId is null!");
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }
        TxStudentTag tag = txStudentTagDao.getById(studentCommenRequestDto.getTagId());
        if (tag == null || tag.getOrgId().longValue() != orgId.longValue()) {
            throw new BussinessException(StudentErrorCode.TAG_NOT_EXIST);
        }
        txStudentTagDao.delById(tag.getId());
    }

    /**
     * Fills exactly one owner column, userId for ORG_STUDENTS and consultUserId otherwise, plus
     * orgId and content. Timestamps are left to the caller: batchHandleTags sets them,
     * addStudentTag does not.
     */
    private void tagDto2Po(TagInfoDto dto, TxStudentTag po, Long consultId, Integer type, OrgStudent student) {
        if (type == StudentType.ORG_STUDENTS.getCode()) {
            po.setUserId(student.getUserId());
        } else {
            po.setConsultUserId(consultId);
        }
        po.setOrgId(student.getOrgId());
        po.setContent(dto.getContent());
    }

    @Override
    @Transactional(readOnly = true)
    public OrgTagListResopnseDto getTags(Integer type, Long studentId, Long orgId) {
        if (type == null || studentId == null) {
            log.warn("add comments error: type ,studentId is null!");
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }
        OrgStudent student = null;
        if (type == StudentType.ORG_STUDENTS.getCode()) {
            // Only the orgId and userId columns are loaded, which is all this method reads.
            student = orgStudentsDao.getById(studentId, "orgId", "userId");
            if (student == null || student.getOrgId().longValue() != orgId.longValue()) {
                throw new BussinessException(StudentErrorCode.STUDENT_NOT_EXIST);
            }
        } else {
            TxConsultUser user = txConsultUserDao.getById(studentId);
            if (user == null || user.getOrgId().longValue() != orgId.longValue()) {
                throw new BussinessException(StudentErrorCode.CONSULT_USER_NOT_EXIST);
            }
        }
        OrgTagListResopnseDto resopnse = new OrgTagListResopnseDto();
        // student stays null in the consult branch, so the consult user id passes through
        // unchanged.
        Long userId = studentId;
        if (student != null) {
            userId = student.getUserId();
        }
        List<TxStudentTag> tags = txStudentTagDao.getTags(userId, orgId, type);
        List<TagInfoDto> tagsDto = Lists.newArrayList();
        TagInfoDto tagDto;
        for (TxStudentTag tag : tags) {
            tagDto = new TagInfoDto();
            tagPo2Dto(tagDto, tag);
            tagsDto.add(tagDto);
        }
        resopnse.setTags(tagsDto);
        return resopnse;
    }

    private void tagPo2Dto(TagInfoDto dto, TxStudentTag po) {
        dto.setTagId(po.getId());
        dto.setContent(po.getContent());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void mergeTags(TxConsultUser sourceConsultUser, TxConsultUser destConsultUser, Long orgId) {
        Map<String, TxStudentTag> cache = txStudentTagDao.getAndCachedTags(destConsultUser.getId(), orgId, StudentType.CONSULT_USER.getCode());
        // The DAO's map is copied so that the puts below never touch it, and a null map becomes an
        // empty one.
        cache = cache == null ? new HashMap<>() : new HashMap<>(cache);

        List<TxStudentTag> sourceTags = txStudentTagDao.getTags(sourceConsultUser.getId(), orgId, StudentType.CONSULT_USER.getCode());

        if (sourceTags == null || sourceTags.isEmpty()) return;

        for (TxStudentTag tag : sourceTags) {
            if (cache.containsKey(tag.getContent())) {
                log.info("delete student tag:orgId:{}, sourceConsultUser:{}, destConsultUser:{}, tag:{}",
                        orgId, sourceConsultUser, destConsultUser, tag);
                txStudentTagDao.delById(tag.getId());
            } else {
                log.info("update tag from tag:{}", tag);
                tag.setConsultUserId(destConsultUser.getId());
                tag.setUserId(destConsultUser.getUserId());
                tag.setUpdateTime(new Date());
                log.info("to --------- tag:{}", tag);
                // Only the three listed columns are written, so content and orgId are unchanged.
                txStudentTagDao.update(tag, "consultUserId", "userId", "updateTime");
                // Recording each moved tag means a second source tag with the same content is
                // deleted instead of moved.
                cache.put(tag.getContent(), tag);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchHandleTags(Integer type, Long orgId, Long studentId, List<TagInfoDto> tags) {
        if (CollectionUtils.isEmpty(tags)) {
            return;
        }
        if (null == orgId || 0 == orgId || null == studentId || 0 == studentId) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }

        if (null == type || (type != StudentType.CONSULT_USER.getCode() && type != StudentType.ORG_STUDENTS.getCode())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学员类型错误");
        }

        OrgStudent orgStudent = null;
        Long paramId = studentId;
        if (type == StudentType.ORG_STUDENTS.getCode()) {
            orgStudent = orgStudentsDao.getById(studentId, "id", "userId", "delStatus", "orgId");
            if (null == orgStudent
                    || orgStudent.getOrgId().longValue() != orgId.longValue()
                    || DeleteStatus.DELETED.getValue() == orgStudent.getDelStatus()) {
                throw new BussinessException(StudentErrorCode.STUDENT_NOT_EXIST);
            }
            // paramId is the owner id that getUniqueTag matches, the userId for students and the
            // consult id otherwise, so a tagId owned by another subject yields null and is
            // skipped.
            paramId = orgStudent.getUserId();
        } else {
            orgStudent = new OrgStudent();
            TxConsultUser user = txConsultUserDao.getById(studentId);
            if (user == null || user.getOrgId().longValue() != orgId.longValue()) {
                throw new BussinessException(StudentErrorCode.CONSULT_USER_NOT_EXIST);
            }
            orgStudent.setOrgId(user.getOrgId());
        }

        TxStudentTag tag;
        for (TagInfoDto tagInfo : tags) {
            if (null != tagInfo.getTagId() && tagInfo.getTagId() > 0) {
                tag = txStudentTagDao.getUniqueTag(tagInfo.getTagId(), orgId, type, paramId);
                if (null != tag) {
                    if (StringUtils.isNotBlank(tagInfo.getContent())) {
                        tag.setContent(tagInfo.getContent());
                        tag.setUpdateTime(new Date());
                        txStudentTagDao.update(tag, "content", "updateTime");
                    } else {
                        txStudentTagDao.delById(tagInfo.getTagId());
                    }
                }
            } else if (StringUtils.isNoneBlank(tagInfo.getContent())) {
                tag = new TxStudentTag();
                // studentId goes in as the consult id. For enrolled students tagDto2Po ignores it
                // and uses orgStudent's userId instead.
                tagDto2Po(tagInfo, tag, studentId, type, orgStudent);
                tag.setCreateTime(new Date());
                tag.setUpdateTime(new Date());
                txStudentTagDao.save(tag, false);
            }
        }
    }

    @Override
    public List<TagInfoDto> getHotTags(Long orgId, Integer listSize, Integer minTagTimes) {
        List<TagInfoDto> list = new ArrayList<>();
        List<TxStudentTag> studentTags = txStudentTagDao.getHotTags(orgId, listSize, minTagTimes);
        if (!CollectionUtils.isEmpty(studentTags)) {
            TagInfoDto dto = null;
            for (TxStudentTag txStudentTag : studentTags) {
                dto = new TagInfoDto();
                dto.setContent(txStudentTag.getContent());
                dto.setTagId(-1L);
                list.add(dto);
            }
        }
        return list;
    }

    @Override
    public void delTagsByConsulterId(Long consulterId, Long orgId) {
        txStudentTagDao.delTagsByConsulterId(consulterId, orgId);
    }

    /**
     * Converts every DTO or none: the first content over 15 characters throws, and a null content
     * throws NullPointerException at length().
     */
    private List<TxStudentTag> getTagsByTagDtos(List<TagInfoDto> tagDtos, int type, OrgStudent orgStudent, Long consultId) {
        List<TxStudentTag> tags = new ArrayList<>();
        for (TagInfoDto tagInfoDto : tagDtos) {
            String content = tagInfoDto.getContent();
            if (content.length() > 15) {
                throw new BussinessException(StudentErrorCode.MAX_TAG_CONTENT_LENGTH);
            }
            TxStudentTag tag = new TxStudentTag();
            tagDto2Po(tagInfoDto, tag, consultId, type, orgStudent);
            tags.add(tag);
        }
        return tags;
    }

    @Override
    public Map<Long, String> getTagsMap(Long orgId, Collection<Long> ids, StudentType type) {
        Map<Long, String> map = new HashMap<>();
        List<TxStudentTag> studentTags = txStudentTagDao.getTags(ids, orgId, type.getCode());
        if (CollectionUtils.isNotEmpty(studentTags)) {
            String tagsStr = null;
            Long crmId = null;
            for (TxStudentTag tag : studentTags) {
                // The owner column read here matches the column tagDto2Po fills for that type.
                if (type.getCode() == StudentType.CONSULT_USER.getCode()) {
                    crmId = tag.getConsultUserId();
                } else {
                    crmId = tag.getUserId();
                }
                if (StringUtils.isNotBlank(tag.getContent())) {
                    tagsStr = map.get(crmId);
                    if (StringUtils.isNotBlank(tagsStr)) {
                        tagsStr = tagsStr + "," + tag.getContent();
                    } else {
                        // The first content for an owner starts its entry with no leading comma.
                        tagsStr = new String();
                        tagsStr = tagsStr + tag.getContent();
                    }
                    map.put(crmId, tagsStr);
                }
            }
        }
        return map;
    }

}
