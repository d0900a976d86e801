package com.ixtavan.tianxiao.dal.solr.query;

import com.ixtavan.tianxiao.dal.solr.dto.StudentDto;
import com.ixtavan.tianxiao.dal.solr.dto.StudentQueryParam;
import com.ixtavan.tianxiao.dal.solr.po.StudentClass;
import com.ixtavan.tianxiao.dal.solr.po.StudentClassHour;
import com.ixtavan.tianxiao.dal.solr.po.StudentStatusStatistics;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.TwoTuple;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.solr.client.solrj.SolrServerException;

/**
 * Single-student lookups pass orgId first, while queryCourseStudentUserIds, queryUserIdsByTag and
 * findStudentClassAndStudentClassHour pass it last.
 */
public interface CrmStudentQuery extends SolrService{

    StudentDto queryStudentById(Long orgId, Long studentUserId);

    List<StudentClassHour> queryStudentClassHourList(Long orgId, Long studentUserId);

    /**
     * 通过orgId和studentUserId分页查询学员班级数
     * @param orgId
     * @param studentUserId
     * @param page
     * @return
     */
    List<StudentClassHour> queryStudentClassCount(Long orgId, Collection<Long> studentUserId, PageDto page);

    /**
     * 根据不同状态的user id，查询数目
     * @param orgId
     * @param hasClassRecord 是否有班级记录
     * @param status 分别求出每个状态数目
     * @return List<StudentStatusStatistics>
     */
    List<StudentStatusStatistics> queryCountByStatus(long orgId, boolean hasClassRecord, 
            Collection<Long> status, Integer markType);
    
    public List<StudentDto> queryStudent(StudentQueryParam param,PageDto pageDto);
    
    /**
     * Takes userIds before orgId; swapping them does not compile, since the types differ.
     */
    public Set<Long> queryCourseStudentUserIds(Collection<Long> userIds, Long orgId);
    
    public Set<Long> queryUserIdsByTag(String Tag, Long orgId);

    /**
     * Write methods take String field maps, unlike SolrService.add and update, which take Object
     * maps.
     */
    public void insertNewRow(Map<String, String> fields) throws SolrServerException, IOException;

    public void updateOldRow(Map<String, String> fields) throws SolrServerException, IOException;
    
    public void deleteOldRow(Map<String, String> fields) throws SolrServerException, IOException;
    
    /**
     * Takes orgId between the student list and the id set, unlike the neighbouring methods.
     */
    public void setClassInfo(List<StudentDto> student, Long orgId, Set<Long> userIds);
    /**
     * 根据orgId,userIds获取StudentInfo和StudentSubjectClassInfo
     * @param orgId
     * @param userIds
     * @return
     */
    public TwoTuple<Map<String, StudentClass>, Map<String, StudentClassHour>> findStudentClassAndStudentClassHour(Collection<Long> userIds, Long orgId);
}
