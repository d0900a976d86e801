/*
 * Declares the query contract for course seat rows. It covers seat counts per layout, the seats of
 * a course and their user-to-seat mapping, seat row ids by course and users, a per-course count
 * for one user, an occupancy check, and one user's seat in a course.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgCourseSeat;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface OrgCourseSeatDao extends CommonDao<OrgCourseSeat>{
    /**
     * 获取该教室布局下有几个坐位
     * @param layoutId
     * @return
     */
    public Integer getSeatCountByLayoutId(Long layoutId);
    
    public List<OrgCourseSeat> getSeatsByCourseId(Long courseId, String... propes);
    
    /**
     * 获取userId对应的座位Id map，一次性取出，方便排课安排座位
     * @param courseId
     * @return
     */
    public Map<Long, Integer> getSeatMap(Long courseId);
    
    /**
     * 获取课程的座位信息id,这里并没有关心座位号
     * @param courseId
     * @return
     */
    public List<Long> getSeatInfoIdsByCourseId(Long courseId);
    
    public List<Long> getSeatInfoIds(Long courseId, Collection<Long> userIds);
    
    /**
     * Despite the shared name, the implementation returns how many seat rows the user holds in
     * each course, keyed by course id, rather than row ids.
     */
    public Map<Long, Integer> getSeatInfoIds(Collection<Long> courseIds, Long userId);
    
    /**
     * 该座位是否占用了该教室布局的第几排第几座
     * @return
     */
    public boolean isSeatUsed(Long courseId, Long layoutId, Integer seatNo);
    
    public OrgCourseSeat getCourseSeat(Long courseId, Long userId);
}
