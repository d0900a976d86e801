/*
 * Reads question-to-homework link rows through the shared SQL builder, by homework, by question or
 * by two id collections, and answers whether any homework still references a question.
 */
package com.ixtavan.tianxiao.assignment.dal.homework.dao.impl;

import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkQuestionDao;
import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkQuestion;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class HomeworkQuestionDaoImpl extends JdbcTemplateDaoSupport<HomeworkQuestion> implements HomeworkQuestionDao {

    @Override
    public List<HomeworkQuestion> getQuestionsByHomeworkId(long id) {
        SingleSqlBuilder<HomeworkQuestion> builder = createSqlBuilder();
        builder.eq("homeworkId", id);
        return queryList(builder);
    }

    /**
     * Counts link rows for the question; a null or zero count means no homework uses it, and any
     * positive count means at least one does.
     */
    @Override
    public boolean isUsedOfQuestion(long questionId) {
        SingleSqlBuilder<HomeworkQuestion> builder = createSqlBuilder();
        builder.eq("questionId", questionId);
        Long count = queryForObject(builder.count("id"), Long.class);
        if (count != null && count != 0) {
            return true;
        }
        return false;
    }

	@Override
	public List<HomeworkQuestion> getByQuestionIdsAndHomeworkIds(Collection<Long> qid,Collection<Long> hid) {
		 SingleSqlBuilder<HomeworkQuestion> builder = createSqlBuilder();
		 builder.in("homeworkId", hid);
		 builder.in("questionId", qid);
	     return queryList(builder);

	}
	@Override
	public List<HomeworkQuestion> getQuestionsByQuestionId(long id) {
		SingleSqlBuilder<HomeworkQuestion> builder = createSqlBuilder();
        builder.eq("questionId", id);
        return queryList(builder);
	}

}
