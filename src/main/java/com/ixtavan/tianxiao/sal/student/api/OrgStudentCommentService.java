/*
 * Declares the organization-scoped contract for comments on students and consulters. It covers
 * adding, deleting, listing, searching and editing comments, merging comment records between two
 * consulters, and custom-record comments built from templates. Most calls take an orgId. Results
 * come back either as an OrgCommentsListReponse wrapper or as CommentInfoDto lists built from
 * TxStudentComment entities.
 */
package com.ixtavan.tianxiao.sal.student.api;

import com.ixtavan.tianxiao.dal.roster.CommentSearchDto;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentComment;
import com.ixtavan.tianxiao.sal.student.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.TxCustomRecordHistoryDto;
import com.ixtavan.tianxiao.sal.student.dto.request.RosterCommentRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentCommenRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgCommentsListReponse;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;
import java.util.Map;

public interface OrgStudentCommentService {

    /**
     * Declares the checked Exception, so every caller must catch or rethrow it. The result is a
     * list of untyped string-keyed maps rather than a DTO.
     */
    List<Map<String, Object>> addStudentComment(RosterCommentRequestDto requestDto, Long orgId) throws Exception;

    void delStudentComment(StudentCommenRequestDto requestDto, Long orgId);

    OrgCommentsListReponse getComments(Integer userType, Long studentId, Long orgId, Integer cascadeId, Integer isGrowth);
    
    /**
     * Same as the overload above but also takes a PageDto.
     */
    OrgCommentsListReponse getComments(Integer userType, Long studentId, Long orgId, Integer cascadeId, Integer isGrowth,PageDto page);
    
    OrgCommentsListReponse searchComments(CommentSearchDto searchDto,Long orgId, Integer cascadeId, PageDto pageDto);

    Map<String,Object> modComment(CommentInfoDto dto, Long orgId);
    
    /**
     * Takes the TxStudentComment entity directly and no separate orgId, unlike the CommentInfoDto
     * overload above.
     */
    Map<String,Object> modComment(TxStudentComment txStudentComment);
    
    /**
     * commentId is a primitive long, so a null Long argument fails with NullPointerException on
     * unboxing.
     */
    TxStudentComment getTxStudentComment(long commentId);

    /**
     * These three sync methods take no arguments and report their outcome only as a boolean.
     */
    boolean syncAddOrgStudent();

    boolean syncCoursePurchase();

    boolean syncSignupPurchase();

    /**
     * Takes the two TxConsultUser entities themselves rather than their ids.
     */
    void mergeCommentRecord(TxConsultUser fromUser, TxConsultUser toUser, Long orgId);

    List<CommentInfoDto> buildCommentDto(Long orgId, List<TxStudentComment> comments);
    
    List<CommentInfoDto> listCommentsByStudentId(Long orgId, Long studentId, Integer studentType, Integer notifyParents);
    
    CommentInfoDto getCommentByCommentId(Long orgId, Long commentId);
    
    List<TxCustomRecordHistoryDto> listCustomRecordHistory(Long orgId, Long templateId, Long teacherId, String key, PageDto pageDto);

    void deleteComment(Long commentId);

    CommentInfoDto getEmptyComment(Long orgId, Long templateId);

    void saveNewCustomRecordComment(Long orgId, Long teacherId, CommentInfoDto commentInfoDto);
}
