/*
 * Declares subject queries, either all subjects of a client, one by client and name, or one by id,
 * on top of CommonDao persistence.
 */
package com.ixtavan.tianxiao.assignment.dal.system.dao;

import com.ixtavan.tianxiao.assignment.dal.system.po.Subject;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface SubjectDao extends CommonDao<Subject>{

    /**
     * 根据clientId获取所有的科目
     * 
     * @param clientId
     * @return
     */
    List<Subject> getAllSubjects(long clientId);
    /**
     * 根据科目名称,查询科目
     * 
     * @param clientId
     * @param name
     * @return
     */
    Subject getByName(long clientId, String name);

    /**
     * Looks a subject up by id alone, with no client scope.
     */
    Subject getSubjectById(long id);
    

}
