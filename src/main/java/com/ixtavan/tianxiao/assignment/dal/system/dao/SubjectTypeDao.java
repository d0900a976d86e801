package com.ixtavan.tianxiao.assignment.dal.system.dao;

import com.ixtavan.tianxiao.assignment.dal.system.po.SubjectType;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

/**
 * Knowledge-point lookups. Only getCountBySubjectId and getAllSubjectType can include deleted
 * rows, and only when filter is false. Every other method returns only rows not marked deleted.
 * getAllSubjectTypes is keyed by subject; getAllSubjectType is keyed by client.
 */
public interface SubjectTypeDao extends CommonDao<SubjectType> {

    /**
     * 根据subjectId获取该科目下的知识点个数
     * 
     * @param subjectId
     * @param filter 为true时只统计未删除的知识点
     * @return
     */
    int getCountBySubjectId(long subjectId, boolean filter);

    /**
     * 查询知识点
     * 
     * @param clientId
     * @return
     */
    List<SubjectType> query(Long clientId);

    /**
     * 根据名称获取知识点
     * 
     * @param clientId
     * @param name
     * @return
     */
    SubjectType getByName(Long clientId, String name);

    /**
     * 获取所有的知识点
     * 
     * @param subjectId
     * @return
     */
    List<SubjectType> getAllSubjectTypes(Long subjectId);
    /**
     *  
     * 获取所有的知识点
     * 
     * @param clientId
     * @param filter 为true时过滤掉已删除的知识点
     * @return
     */
    List<SubjectType> getAllSubjectType(Long clientId, boolean filter);
    /**
     * 根据id取知识点
     * 
     * @param id
     * @return
     */
    SubjectType getSubjectTypeById(long id);
    /**
     * 根据名称和科目id获取知识点
     * 
     * @param clientId
     * @param name
     * @param subjectId
     * @return
     */
    SubjectType getByNameAndSubjectId(Long clientId, String name, Long subjectId);
}
