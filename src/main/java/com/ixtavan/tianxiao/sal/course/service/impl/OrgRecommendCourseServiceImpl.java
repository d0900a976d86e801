/*
 * Maintains an organization's list of recommended courses. A removal soft-deletes the matching
 * row. A batch edit runs in one transaction, looks up each entry's existing row and applies its
 * modify status in list order: kept rows are re-slotted when their order differs, new entries are
 * saved after an ownership check, deleted ones are soft-deleted with order 0, and UPDATE rows are
 * collected and handled last. Display orders come from a counter that starts above the orders of
 * the organization's other rows and counts down. The deferred UPDATE rows take the slots left
 * below it, or some of them are deleted when the organization's row count exceeds the configured
 * maximum.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.ixtavan.tianxiao.constants.CourseType;
import com.ixtavan.tianxiao.constants.org.BizConf;
import com.ixtavan.tianxiao.dal.course.dao.OrgRecommendCourseDao;
import com.ixtavan.tianxiao.dal.course.dao.TeacherClassCourseDao;
import com.ixtavan.tianxiao.dal.course.po.OrgRecommendCourse;
import com.ixtavan.tianxiao.dal.course.po.TeacherClassCourse;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.enums.ModifyStatus;
import com.ixtavan.tianxiao.sal.course.dto.request.OrgRecommendCourseRequestDto;
import com.ixtavan.tianxiao.sal.course.service.OrgRecommendCourseService;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("orgRecommendCourseService")
public class OrgRecommendCourseServiceImpl implements OrgRecommendCourseService {

    private static final Logger logger = LoggerFactory.getLogger(OrgRecommendCourseServiceImpl.class);
    
    @Autowired
    private OrgRecommendCourseDao orgRecommendCourseDao;
    
    @Autowired
    private OrgAccountDao orgAccountDao;

    @Autowired
    private OrgCourseDao orgCourseDao;

    @Autowired
    private TeacherClassCourseDao teacherClassCourseDao;

    @Override
    public List<OrgRecommendCourse> getOrgRecommentCourseList(Integer orgId) {
        // Returns the DAO's result for the organization with no filtering or sorting here.
        return orgRecommendCourseDao.getRecommendCourseList(orgId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void removeRecommendCourse(Integer orgId, Long courseId, Integer courseType) {
        // Finds the row by organization, course and type; when no row is found nothing is changed.
        OrgRecommendCourse recommendCourse = orgRecommendCourseDao.getOrgRecommendCourse(orgId, courseId, courseType);
        if (recommendCourse != null) {
            recommendCourse.setIsDeleted(DeleteStatus.DELETED.getValue());
            recommendCourse.setUpdateTime(new Timestamp(System.currentTimeMillis()));
            logger.debug("removeRecommendCourse.orgId:{}, courseId:{}, courseType:{}, recommendCourse:{}", 
                    orgId, courseId, courseType, recommendCourse);
            // The row reaches the DAO already marked deleted, with a fresh updateTime.
            orgRecommendCourseDao.removeRecommendCourse(recommendCourse);
        }
    }

    /**
     * 1. 给定 ModifyStatus， ADDED 进行 新增操作，指定 displayOrder 降序
     * 2. 给定 ModifyStatus， UPDATE 进行 更新操作，指定 displayOrder 降序 
     * 3. 给定 ModifyStatus， DELETE 进行 逻辑删除操作
     * 4. ModifyStatus， NORMAL 若数据库中的 displayOrder 与当前排列号不一致则更新
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchEdit(List<OrgRecommendCourseRequestDto> recommendCourses, Integer orgId) {
        // Any exception is logged and rethrown wrapped in a RuntimeException; with rollbackFor
        // this undoes every write made so far in the batch, including the deferred updates and
        // deletes.
        try {
            // Counter for the next display order, counting down. Example: if the organization's
            // other courses top out at 6 and 3 entries arrive, it starts at 10.
            int minDisPlayOrder = getMaxDisplayOrder(recommendCourses, orgId.longValue());
            OrgAccount account = orgAccountDao.getAccountById(orgId.intValue());
            // Without an account orgNumber stays null, so new rows cannot be saved, although
            // existing rows are still edited.
            Integer orgNumber = account != null ? account.getNumber() : null;
            /**
             * 更新列表
             */
            List<OrgRecommendCourse> cache = Lists.newArrayList();
            logger.info("batchEdit.recommendCourses:{}", recommendCourses);
            for (OrgRecommendCourseRequestDto dto : recommendCourses) {
                Integer modifyStatus = dto.getModifyStatus();
                logger.info("batchEdit.dto:{},modifyStatus:{}", dto, modifyStatus);
                // Existing row for this organization, course and type, or null; every status below
                // branches on it.
                OrgRecommendCourse sourceRecommendCourse = validateParams(orgId, dto.getCourseId(), dto.getCourseType());
                // The status is used as an index into ModifyStatus.values(), so codes must follow
                // the enum's declaration order. A null status or an index out of range throws, and
                // the whole batch is rolled back.
                switch (ModifyStatus.values()[modifyStatus]) {
                    case NORMAL: // 正常的不需要处理 除非DB的排列号与当前排列号不一致
                        // The counter moves only when a row is rewritten: if a row already holds
                        // the current slot, nothing is written and the next entry is compared
                        // against the same slot.
                        if (sourceRecommendCourse != null && minDisPlayOrder != sourceRecommendCourse.getDisplayOrder()) {
                            sourceRecommendCourse.setUpdateTime(new Timestamp(System.currentTimeMillis()));
                            sourceRecommendCourse.setDisplayOrder(minDisPlayOrder--);
                            orgRecommendCourseDao.update(sourceRecommendCourse, new String[] {"updateTime", "displayOrder"});
                            logger.info("NORMAL.sourceRecommendCourse:{}", sourceRecommendCourse);
                        }
                        break;
                    case UPDATE: // 修改的先缓存，之后统一处理
                        if (sourceRecommendCourse != null) {
                            logger.info("UPDATE.sourceRecommendCourse:{}", sourceRecommendCourse);
                            cache.add(sourceRecommendCourse);
                        }
                        break;
                    case ADDED: // 新增的话，直接添加
                        if (sourceRecommendCourse != null) {
                            // 如果课程存在就更新
                            sourceRecommendCourse.setUpdateTime(new Timestamp(System.currentTimeMillis()));
                            // An ADDED entry whose row already exists is moved to the current slot
                            // instead of being inserted.
                            sourceRecommendCourse.setDisplayOrder(minDisPlayOrder--);
                            orgRecommendCourseDao.update(sourceRecommendCourse, new String[] {"updateTime", "displayOrder"});
                            logger.info("ADDED.sourceRecommendCourse:{}", sourceRecommendCourse);
                        } else if (orgNumber != null
                                && validateCourse(orgNumber, dto.getCourseId(), dto.getCourseType())) {
                            // A new row needs an account and a course of this organization;
                            // otherwise the entry is dropped and the counter keeps its value.
                            save(dto, minDisPlayOrder--, orgId);
                        }
                        break;
                    case DELETE: // 删除的话，排列位置在默认值 删掉该需要
                        // Soft-delete with order 0; the counter is not consumed.
                        if (sourceRecommendCourse != null) {
                            sourceRecommendCourse.setUpdateTime(new Timestamp(System.currentTimeMillis()));
                            sourceRecommendCourse.setDisplayOrder(0); // 0 表示无效
                            sourceRecommendCourse.setIsDeleted(DeleteStatus.DELETED.getValue());
                            orgRecommendCourseDao.update(sourceRecommendCourse, new String[] {"updateTime", "displayOrder", "isDeleted"});
                            logger.info("DELETE.sourceRecommendCourse:{}", sourceRecommendCourse);
                        }
                        break;
                    default:
                        break;
                }
                logger.info("batchEdit.orgId:{}, dto:{}, sourceRecommendCourse:{}", orgId, dto, sourceRecommendCourse);
            }
            // The counter's remaining value becomes the top slot for the cached UPDATE rows.
            doAfter(cache, orgId, minDisPlayOrder);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    private int getMaxDisplayOrder(List<OrgRecommendCourseRequestDto> recommendCourses, Long orgId) {
        List<Long> excludeIds = BaseUtils.getListFilter(recommendCourses, "courseId");
        int maxDisplayOrder = orgRecommendCourseDao.getMaxDisplayOrderByExcludeIds(orgId, excludeIds);
        
        // Start value of the counter: both branches equal the DAO's maximum plus the entry count
        // plus one, so 0 with 4 entries gives 5, and 7 with 4 entries gives 12.
        if (maxDisplayOrder == 0) {
            maxDisplayOrder = recommendCourses.size() + 1;
        } else {
            maxDisplayOrder += recommendCourses.size() + 1;
        }
        return maxDisplayOrder;
    }

    /**
     * @see BizConf#MAX_RECOMMEND_COURSE_COUNT
     */
    private void doAfter(List<OrgRecommendCourse> cache, int orgId, int threadhold) {
        // Finishes the cached UPDATE rows; with none cached, no count is read and nothing changes.
        if (cache == null || cache.isEmpty()) {
            return;
        }
        // Read after the loop's saves and updates within the same transaction.
        int totalCount = orgRecommendCourseDao.getOrgRecommendCourseCount(orgId);
        int size = cache.size();
        // Within the limit, every cached row is re-slotted; over it, rows are handled only when
        // the cache holds at least as many rows as the excess.
        if (totalCount > BizConf.MAX_RECOMMEND_COURSE_COUNT.intValue()) {
           int edgeVal = totalCount - BizConf.MAX_RECOMMEND_COURSE_COUNT.intValue();
           // 如果更新的数量大于等于超标的数量
           if (size>=edgeVal) {
               // 0表示无效 删除掉 NORMAL的ITEM
               List<OrgRecommendCourse> deleteCourse = cache.subList(size - edgeVal, size);
               deleteRecommendCourse(deleteCourse);
               if (edgeVal > 0) {// 此处做一次更新操作
                   List<OrgRecommendCourse> updateCourse = cache.subList(0, size - edgeVal);
                   updateCourse(updateCourse, threadhold);
               }
           }
        } else {
            updateCourse(cache, threadhold);
        }
    }

    private void updateCourse(List<OrgRecommendCourse> updateCourse, int threadhold) {
        if (updateCourse == null || updateCourse.isEmpty()) {
            return;
        }
        for (OrgRecommendCourse course : updateCourse) {
            // 如果排列位置不一致的话
            int order = threadhold--;
            if (course.getDisplayOrder()!=order) {
                course.setUpdateTime(new Timestamp(System.currentTimeMillis()));
                course.setDisplayOrder(order);
                orgRecommendCourseDao.update(course, new String[] {"updateTime", "displayOrder"});
            }
        }
    }

    /**
     * Soft-deletes each row with order 0 and a fresh updateTime, one update per row.
     */
    private void deleteRecommendCourse(List<OrgRecommendCourse> deleteCourse) {
        if (deleteCourse == null || deleteCourse.isEmpty()) {
            return;
        }
        for (OrgRecommendCourse item : deleteCourse) {
            item.setUpdateTime(new Timestamp(System.currentTimeMillis()));
            item.setDisplayOrder(0); // 0 表示无效
            item.setIsDeleted(DeleteStatus.DELETED.getValue());
            logger.info("UPDATE.sourceRecommendCourse:{}", item);
            orgRecommendCourseDao.update(item, new String[] {"updateTime", "displayOrder", "isDeleted"});
        }
    }

    private void save(OrgRecommendCourseRequestDto dto, int minDisPlayOrder, int orgId) {
        OrgRecommendCourse destRecommendCourse = new OrgRecommendCourse();
        // Builds a new undeleted row for the organization at the given slot, storing the course id
        // through intValue.
        destRecommendCourse.setCourseid(dto.getCourseId().intValue());
        destRecommendCourse.setCourseType(dto.getCourseType());
        destRecommendCourse.setCreateTime(new Timestamp(System.currentTimeMillis()));
        destRecommendCourse.setDisplayOrder(minDisPlayOrder);
        destRecommendCourse.setIsDeleted(DeleteStatus.NORMAL.getValue());
        destRecommendCourse.setOrgId(orgId);
        logger.info("save.destRecommendCourse:{}, dto:{}", destRecommendCourse, dto);
        orgRecommendCourseDao.save(destRecommendCourse);
    }
    
    /**
     * Same ownership rule as in the hot-course service: class courses match by organizationNumber,
     * org courses by orgNumber, and other types return false; orgNumber must be non-null.
     */
    private boolean validateCourse(Integer orgNumber, Long courseId, Integer courseType) {
        if (courseType == CourseType.CLASS.getCode()) {
            // 这里校验如果是普通班课的话
            TeacherClassCourse classCourse = teacherClassCourseDao.getById(courseId);
            return classCourse != null && Objects.equals(classCourse.getOrganizationNumber(), orgNumber);
        } else if (courseType == CourseType.ORG_COURSE.getCode()) {
            OrgCourse orgCourse = orgCourseDao.getById(courseId);
            // 还需要判断当前的机构ID和班课的机构ID 是否一致
            return orgCourse != null && orgCourse.getOrgNumber().longValue() == orgNumber.longValue();
        }
        return false;
    }
    
    private OrgRecommendCourse validateParams(Integer orgId, Long courseId, Integer courseType) {
        // Rejects nothing: it only looks up and logs the existing row, returning null when none
        // exists.
        OrgRecommendCourse result = orgRecommendCourseDao.getOrgRecommendCourse(orgId, courseId, courseType);
        logger.info("validateParams.result:{}", result);
        return result;
    }
}
