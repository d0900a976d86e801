/*
 * Declares the homework queries behind list pages and periodic checks. They cover paged per-client
 * searches by status, type and name, and fetches by id. They also cover lists of homework due for
 * publishing, correcting or past their latest time, a bulk status update, and a student's paged
 * homework list that also fills the page counts.
 */
package com.ixtavan.tianxiao.assignment.dal.homework.dao;

import com.ixtavan.tianxiao.assignment.dal.homework.dto.HomeworkListRespDto;
import com.ixtavan.tianxiao.assignment.dal.homework.po.Homework;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;
import java.util.Set;

public interface HomeworkListDao extends CommonDao<Homework> {

    List<Homework> queryUnCorrected(long clientId, String name, Integer type, PageDto pageDto);

    List<Homework> queryAllHomework(long clientId, String name, Integer type, PageDto pageDto);

    Homework getHomeworkById(long id);

    List<Homework> getPublicHomeworkByIds(Set<Long> ids);

    List<Homework> queryRoughDraft(long clientId, String key, Integer type, PageDto pageDto);

    List<Homework> queryHistoricalHomework(long clientId, String key, Integer type, PageDto pageDto);

    /**
     * When the boolean is true, rows flagged deleted are also excluded; the implementation names
     * it flag.
     */
    Homework getHomeworkById(Long clientId, Long id, boolean validDeleted);

    List<Homework> listUnPubHomework();

    List<Homework> listUnCorrectHomework();

    void updatHomeworkStatus(List<Long> ids, Integer status);

    List<HomeworkListRespDto> getHomeworkListRespDto(Long studentId, Integer status, Integer type, PageDto pageDto);

	List<Homework> listOvertimeHomework();
}
