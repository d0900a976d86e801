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
 * The single-student lookups, queryCourseStudentUserIds, queryUserIdsByTag and
 * findStudentClassAndStudentClassHour pass orgId last.
 */
public interface CrmStudentQuery extends SolrService{

    StudentDto queryStudentById(Long userId, Long orgId);

    List<StudentClassHour> queryStudentClassHourList(Long userId, Long orgId);

    /**
     * 通过orgId和studentUserId分页查询学员班级数
     * @param orgId
     * @param userIds
     * @param pageDto
     * @return
     */
    List<StudentClassHour> queryStudentClassCount(Long orgId, Collection<Long> userIds, PageDto pageDto);

    /**
     * 根据不同状态的user id，查询数目
     * @param orgId
     * @param needDataAuthority 是否有班级记录
     * @param studentIds 分别求出每个状态数目
     * @return List<StudentStatusStatistics>
     */
    List<StudentStatusStatistics> queryCountByStatus(long orgId, boolean needDataAuthority, 
            Collection<Long> studentIds, Integer cascadeId);
    
    public List<StudentDto> queryStudent(StudentQueryParam param,PageDto pageDto);
    
    /**
     * Takes courseIds before orgId; swapping them does not compile, since the types differ.
     */
    public Set<Long> queryCourseStudentUserIds(Collection<Long> courseIds, Long orgId);
    
    public Set<Long> queryUserIdsByTag(String Tag, Long orgId);

    /**
     * Write methods take String field maps, unlike SolrService.add and update, which take Object
     * maps.
     */
    public void insertNewRow(Map<String, String> rs) throws SolrServerException, IOException;

    public void updateOldRow(Map<String, String> rs) throws SolrServerException, IOException;
    
    public void deleteOldRow(Map<String, String> rs) throws SolrServerException, IOException;
    
    /**
     * Takes orgId between the student list and the id set, unlike the neighbouring methods.
     */
    public void setClassInfo(List<StudentDto> studentDtos, Long orgId, Set<Long> ownCourseIds);
    /**
     * 根据orgId,userIds获取StudentInfo和StudentSubjectClassInfo
     * @param orgId
     * @param userIds
     * @return
     */
    public TwoTuple<Map<String, StudentClass>, Map<String, StudentClassHour>> findStudentClassAndStudentClassHour(Collection<Long> userIds, Long orgId);
}
