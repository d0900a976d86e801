/*
 * Declares reads of the rows that tie questions to homework: by homework, by question, a check for
 * whether a question is in use, and a filter over two id collections.
 */
package com.ixtavan.tianxiao.assignment.dal.homework.dao;

import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkQuestion;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface HomeworkQuestionDao extends CommonDao<HomeworkQuestion>{

    List<HomeworkQuestion> getQuestionsByHomeworkId(long id);
    
    List<HomeworkQuestion> getQuestionsByQuestionId(long id);

    boolean isUsedOfQuestion(long questionId);
    
    List<HomeworkQuestion>  getByQuestionIdsAndHomeworkIds( Collection<Long> qid,Collection<Long> hid);
}
