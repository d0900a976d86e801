/*
 * Reads and grades students' per-question answer rows. Lookups put equality conditions on
 * homework, user, question and the student homework record id into the shared SQL builder,
 * returning lists or one row through uniqueResult. Two lookups let the caller pass property names
 * to createSqlBuilder. Grading is a hand-written update through the named-parameter template that
 * writes score, correctId and time in one statement.
 */
package com.ixtavan.tianxiao.assignment.dal.homework.dao.impl;

import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkStudentAnswerDao;
import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkStudentAnswer;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.beust.jcommander.internal.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class HomeworkStudentAnswerDaoImpl extends JdbcTemplateDaoSupport<HomeworkStudentAnswer> implements HomeworkStudentAnswerDao {
    
    private static final Logger log = LoggerFactory.getLogger(HomeworkStudentAnswerDaoImpl.class);

    @Override
    public List<HomeworkStudentAnswer> getHomeworkAnswers(long homeworkId, long studentId) {
        SingleSqlBuilder<HomeworkStudentAnswer> builder = createSqlBuilder();
        builder.eq("homeworkId", homeworkId);
        builder.eq("userId", studentId);
        return queryList(builder);
    }

    /**
     * Returns all answers tied to one student homework record; the propers names go straight to
     * createSqlBuilder.
     */
    @Override
    public List<HomeworkStudentAnswer> getHomeworkStudentAnswers(long id, String... propers) {
        SingleSqlBuilder<HomeworkStudentAnswer> builder = createSqlBuilder(propers);
        builder.eq("homeworkStudentId", id);
        return queryList(builder);
    }

    /**
     * Narrows the answers of one student homework record to a single correctStatus value.
     */
    @Override
    public List<HomeworkStudentAnswer> listByCorrectStatus(long id, int correctStatus, String... propers) {
        SingleSqlBuilder<HomeworkStudentAnswer> builder = createSqlBuilder(propers);
        builder.eq("homeworkStudentId", id);
        builder.eq("correctStatus", correctStatus);
        return queryList(builder);
    }

    /**
     * Counts the answer rows of one student homework record by applying count to the builder
     * before querying; a null result becomes 0.
     */
    @Override
    public int getAnswerCount(long studentWorkId) {
        SingleSqlBuilder<HomeworkStudentAnswer> builder = createSqlBuilder();
        builder.eq("homeworkStudentId", studentWorkId);
        builder.count("id");
        Integer count = queryForObject(builder, Integer.class);
        return count == null ? 0 : count;
    }

    //同时查询多条记录时，可能只有一条被返回，数据有问题时请修改此方法
    @Override
    public HomeworkStudentAnswer getStudentHomework(long homeworkId, long studentId, long questionId) {
        SingleSqlBuilder<HomeworkStudentAnswer> builder = createSqlBuilder();
        builder.eq("homeworkId", homeworkId);
        builder.eq("userId", studentId);
        builder.eq("questionId", questionId);
        return uniqueResult(builder);
    }

    /**
     * Finds one answer by student homework record and question alone, without the homework and
     * user conditions of the overload above.
     */
    @Override
    public HomeworkStudentAnswer getStudentHomework(long homeworkStudentId, long questionId) {
        SingleSqlBuilder<HomeworkStudentAnswer> builder = createSqlBuilder();
        builder.eq("homeworkStudentId", homeworkStudentId);
        builder.eq("questionId", questionId);
        return uniqueResult(builder);
    }

    /**
     * All three ids must match, so a homework student id paired with a different homework or user
     * gives an empty list.
     */
    @Override
    public List<HomeworkStudentAnswer> getStudentAnswer(long homeworkId, long homeworkStudentId, long userId) {
        SingleSqlBuilder<HomeworkStudentAnswer> builder = createSqlBuilder();
        builder.eq("homeworkId", homeworkId);
        builder.eq("userId", userId);
        builder.eq("homeworkStudentId", homeworkStudentId);
        return queryList(builder);
    }

    /**
     * Narrows the list form above to one question and expects at most one row.
     */
    @Override
    public HomeworkStudentAnswer getStudentAnswer(long homeworkId, long userId, long questionId, long classId,long homeworkStudentId) {
        SingleSqlBuilder<HomeworkStudentAnswer> builder = createSqlBuilder();
        builder.eq("homeworkId", homeworkId);
        builder.eq("userId", userId);
        builder.eq("questionId", questionId);
        builder.eq("homeworkStudentId", homeworkStudentId);
        return uniqueResult(builder);
    }

	/**
	 * Marks one answer graded: it sets score and correctId, takes correct_time from the database
	 * clock and sets correct_status to 3. The row must match on student record, homework and
	 * question together. Returns the number of changed rows, so 0 means no such answer exists.
	 */
	@Override
	public int corectAnswer(long questionId, long homeworkStudentId, long homeworkId, float score, int correctId) {
		String sql="update common_component.assignment_homework_student_answer set score = :score,"
				+ "correct_id=:correctId,"
				+ "correct_time = now(),"
				+ "correct_status=3 "
				+ " where homework_student_id = :homeworkStudentId and homework_id =:homeworkId and question_id =:questionId";
		Map< String, Object> params = Maps.newHashMap();
		params.put("questionId", questionId);
		params.put("homeworkStudentId", homeworkStudentId);
		params.put("homeworkId", homeworkId);
		params.put("score", score);
		params.put("correctId", correctId);
        log.debug("HomeworkStudentAnswerDaoImpl==>corectAnswer=={},{}",sql,params);
		return getNamedJdbcTemplate().update(sql,params);
	}

}
