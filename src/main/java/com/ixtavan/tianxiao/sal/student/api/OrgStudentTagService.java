/*
 * Declares tag handling for an organization's students and consulters: adding, deleting and
 * listing tags, merging one consulter's tags into another, and batch updates. It also covers
 * popular-tag listing and a String per record id. Several methods carry a type, as an Integer or a
 * StudentType, alongside the record id.
 */
package com.ixtavan.tianxiao.sal.student.api;

import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.sal.student.dto.TagInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentCommenRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgTagListResopnseDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface OrgStudentTagService {

    List<TagInfoDto> addStudentTag(List<TagInfoDto> tagDtos, Integer type, Long studentId, Long orgId);

    /**
     * The organization id is named org_id here.
     */
    void delStudentTag(StudentCommenRequestDto requestDto, Long org_id);

    OrgTagListResopnseDto getTags(Integer type, Long studentId, Long orgId);

    void mergeTags(TxConsultUser fromUser, TxConsultUser toUser, Long orgId);

    void batchHandleTags(Integer type, Long orgId, Long rid, List<TagInfoDto> tags);

    /**
     * listSize and minTagTimes are Integer, so they may be passed as null.
     */
    List<TagInfoDto> getHotTags(Long orgId, Integer listSize, Integer minTagTimes);

    void delTagsByConsulterId(Long consulterId, Long orgId);
    
    /**
     * Returns a single String per Long key rather than a list of TagInfoDto.
     */
    Map<Long, String> getTagsMap(Long orgId, Collection<Long> rids, StudentType studentType);

}
