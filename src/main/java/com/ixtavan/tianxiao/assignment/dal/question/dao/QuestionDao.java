/*
 * Declares the data-access contract for Question records on top of CommonDao, with single and
 * batch lookups by id, paged searches driven by a parameter map and PageDto, and counts keyed by
 * client or by sets of ids.
 */
package com.ixtavan.tianxiao.assignment.dal.question.dao;

import com.ixtavan.tianxiao.assignment.dal.question.po.Question;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface QuestionDao extends CommonDao<Question> {

    List<Question> getQuestions(Map<String, ?> params, PageDto page);

    Question getQuestionById(long id);

    List<Long> getQuestIds(Collection<Long> ids);

    /**
     * Returns a boxed Float rather than a primitive, so callers should allow for a null result.
     */
    Float totalScore(List<Long> ids);

    List<Question> getQuestionByIds(Collection<Long> ids);

    List<Question> queryQuestions(Map<String, Object> params, PageDto pageDto, boolean flag);

    int queryTotalQuestionsNum(Map<String, ?> params);

    /**
     * Takes clientId as a long, while getSubjectCountByIds takes it as a String, so callers must
     * convert between the two forms.
     */
    int getCountByIds(long clientId, List<Long> ids);

    List<Question> getByIds(long clientId, Collection<Long> questonIds, boolean onlyNormalStatus);

    Map<Long, Long> getSubjectCountByIds(Set<Long> subjectIds, String clientId);

    Map<Long, Long> getSubjectTypeCountByIds(Set<Long> subjectTypeIds);
}
