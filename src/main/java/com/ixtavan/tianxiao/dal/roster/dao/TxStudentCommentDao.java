/*
 * Declares comment queries on top of CommonDao for one student or owner id within an org: plain,
 * paged and category-filtered listings with matching counts, searches by a CommentSearchDto,
 * per-org totals over a date range, template history, the most recent comment, and pages of last
 * follow-up times. Most listings end in a String varargs of fields.
 */
package com.ixtavan.tianxiao.dal.roster.dao;

import com.ixtavan.tianxiao.dal.roster.CommentSearchDto;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentComment;
import com.ixtavan.tianxiao.dal.roster.UserLastFollowTime;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TxStudentCommentDao extends CommonDao<TxStudentComment> {

    public List<TxStudentComment>  getComments(Long orgId, Long studentId, Integer type, String...fields);

    public List<TxStudentComment> searchComments(Long orgId, CommentSearchDto dto, PageDto pageDto, Collection<Integer> excludeFollowTypes);

    /**
     * Returns a List<Long>, not comment rows.
     */
    List<Long> getLastDateComments(Long orgId, Date endTime, String... fields);
    
    public List<TxStudentComment>  getComments(Long orgId, Long studentId, Integer type, PageDto pageDto,String...fields);

    public Map<Long, Integer> getCommentTotal(Date start, Date end, List<Long> orgIds, Integer growth, Integer isSystem, Boolean distinctUser);

    /**
     * Both arguments are Long, consult user then user, so a swapped call compiles.
     */
    public void updateComment(Long consultUserId, Long userId);

    /**
     * Takes id before orgId, while countComments, listComments and getRecentComment take orgId
     * first; both are Long, so a swap compiles.
     */
    public List<TxStudentComment>  getCommentList(Long id, Long orgId, Integer type,Integer category,Integer growth, PageDto pageDto,String...fields);
    
    public List<TxStudentComment> getTemplateCommentHistory(Long orgId, Long templateId, Long teacherId, List<Long> userIds, PageDto pageDto);

    /**
     * Same as the form above with a needOrder flag before the PageDto.
     */
    List<TxStudentComment> getCommentList(Long id, Long orgId, Integer type, Integer category, Integer growth,
                                          boolean needOrder, PageDto pageDto, String... fields);

    /**
     * 根据类别统计数量，0 表示全部，其他 表示具体类型
     */
    public Integer countComments(Long orgId, Long id, Integer category, Integer type, Integer growth, PageDto pageDto);

    /**
     * 根据类别分页获取
     */
    public List<TxStudentComment> listComments(Long orgId, Long id, Integer category, Integer type, Integer growth, PageDto pageDto);

    public TxStudentComment getRecentComment(Long orgId, Long id, Integer type);

    /**
     * One page of the last follow-up time of each clue (type = student type of the comments).
     */
    List<UserLastFollowTime> getLastFollowComment(PageDto pageDto, int type);
}
