/*
 * Manages the links between courses and an organization's hot-course groups. A single removal
 * looks up the organization's account, confirms that the class course or org course belongs to it
 * by account number, and soft-deletes the link. A batch edit first checks that each group belongs
 * to the organization and is not deleted. It then walks that group's entries in list order: a
 * counter starts above the display orders of the group's other courses and is handed out
 * downwards, and each entry's modify status decides whether its link is kept, raised, zeroed,
 * moved, created or soft-deleted. Updates go through the link DAO with an explicit list of columns
 * to write.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.ixtavan.tianxiao.constants.CourseType;
import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupDao;
import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupRelateDao;
import com.ixtavan.tianxiao.dal.course.dao.TeacherClassCourseDao;
import com.ixtavan.tianxiao.dal.course.po.OrgCourseGroup;
import com.ixtavan.tianxiao.dal.course.po.OrgCourseGroupRelate;
import com.ixtavan.tianxiao.dal.course.po.TeacherClassCourse;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.enums.ModifyStatus;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.course.dto.request.OrgHotCourseRequestDto;
import com.ixtavan.tianxiao.sal.course.dto.request.OrgRecommendCourseRequestDto;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseGroupRelateService;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrgCourseGroupRelateServiceImpl implements OrgCourseGroupRelateService {

    private static final Logger logger = LoggerFactory.getLogger(OrgCourseGroupRelateServiceImpl.class);
    
    @Autowired
    private OrgCourseGroupRelateDao orgCourseGroupRelateDao;

    @Autowired
    private OrgCourseDao orgCourseDao;

    @Autowired
    private TeacherClassCourseDao teacherClassCourseDao;

    @Autowired
    private OrgAccountDao orgAccountDao;
    
    @Autowired
    private OrgCourseGroupDao orgCourseGroupDao;
    
    
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void removeHotCourse(Long orgId, Long courseId, Integer courseGroupId, Integer courseType) {
        // The long id is narrowed with intValue for the account lookup; an unknown organization
        // returns quietly, with nothing removed and no exception.
        OrgAccount account = orgAccountDao.getAccountById(orgId.intValue());
        // 无效的账户
        if (account == null) {
            return;
        }
        // Only the class-course and org-course types are checked; for any other courseType neither
        // branch runs and the link is left as it is.
        if (courseType == CourseType.CLASS.getCode()) {
            // 这里校验如果是普通班课的话
            TeacherClassCourse classCourse = teacherClassCourseDao.getById(courseId);
            // A class course belongs to the organization when its organization number equals the
            // account number under Objects.equals; a missing course or another organization's
            // course leaves the link unchanged.
            if (classCourse != null && Objects.equals(account.getNumber(), classCourse.getOrganizationNumber())) {
                update(orgId, courseId, courseGroupId, courseType);
            }
        } else if (courseType == CourseType.ORG_COURSE.getCode()) {
            // Org numbers are compared as unboxed int values, so both the course's org number and
            // the account number must be non-null here.
            OrgCourse orgCourse = orgCourseDao.getById(courseId);
            // 还需要判断当前的机构ID和班课的机构ID 是否一致
            if (orgCourse != null && orgCourse.getOrgNumber().intValue() == account.getNumber().intValue()) {
                update(orgId, courseId, courseGroupId, courseType);
            }
        }
    }

    /**
     * Soft-deletes the link for this group, type and course by writing only isDeleted and
     * updateTime, so the row keeps its display order, unlike deleteCourse, which also zeroes it;
     * if no link is found nothing happens.
     */
    private void update(Long orgId, Long courseId, Integer courseGroupId, Integer courseType) {
        OrgCourseGroupRelate orgCourseGroupRelate = orgCourseGroupRelateDao.getCourseGroupByCourseId(courseGroupId, courseType, courseId);
        if (orgCourseGroupRelate != null) {
            orgCourseGroupRelate.setIsDeleted(DeleteStatus.DELETED.getValue());
            orgCourseGroupRelate.setUpdateTime(new Date());
            orgCourseGroupRelateDao.update(orgCourseGroupRelate, 
                    new String[] {"isDeleted", "updateTime"});
        }
    }

    @Override
    public void batchEdit(List<OrgHotCourseRequestDto> params, Integer orgId) {
        // Each group is checked and edited on its own; a group that fails validateParams is
        // skipped silently and the rest still run, so one call can change some groups and leave
        // others untouched.
        logger.info("batchEdit.params:{}, orgId:{}", params, orgId);
        for (OrgHotCourseRequestDto dto : params) {
            Integer groupId = dto.getGroupId();
            // 校验参数是否有效
            if (!validateParams(orgId, groupId)) {
                // 如果当前的热门课程组 不属于当前 orgId 不能操作
                continue;
            }
            // Entries are processed in list order, and that order sets their display order within
            // the group.
            List<OrgRecommendCourseRequestDto> hotCourses = dto.getList();
            declare(hotCourses, orgId, groupId);
        }
    }

    /**
     * 热门课程组 声明式处理
     * @param hotCourses 热门课程列表
     */
    private void declare(List<OrgRecommendCourseRequestDto> hotCourses, Integer orgId, Integer courseGroupId) throws BussinessException {
        // Handles one group's entries; a null or empty list returns before any lookup, leaving the
        // group's links as they are.
        if (hotCourses == null || hotCourses.isEmpty()) {
            return;
        }
        // Counter for the next display order, handed out downwards. Example: if the group's other
        // courses top out at 5 and the request has 3 entries, it starts at 9, and entries that
        // take a slot get 9, 8 and 7.
        int minDisplayOrder = getMaxDisplayOrder(hotCourses, courseGroupId);
        OrgAccount account = orgAccountDao.getAccountById(orgId.intValue());
        // A missing account leaves orgNumber null; then ADDED entries without an existing link are
        // not created, while the other statuses still act on existing links.
        Integer orgNumber = account != null ? account.getNumber() : null;
        // Holds course ids kept by a NORMAL or ADDED entry earlier in this list, by id only and
        // not by course type; an UPDATE entry is spared only if the keeping entry comes before it
        // in the list.
        Set<Long> includeCourseIds = Sets.newHashSet();
        for (OrgRecommendCourseRequestDto hotCourse : hotCourses) {
            // 查询当前课程在该热门课程组中的关联记录
            OrgCourseGroupRelate courseGroupRelate = orgCourseGroupRelateDao.getCourseGroupByCourseId(courseGroupId, hotCourse.getCourseType(), hotCourse.getCourseId());
            // Unboxed into an int, so a null status throws here and stops the remaining entries
            // and groups.
            int modifyStatus = hotCourse.getModifyStatus();
            logger.info("hotCourse:{}, courseGroupRelate:{}", hotCourse, courseGroupRelate);
            if (!ModifyStatus.containsKey(modifyStatus)) {
                // 如果是不支持的状态，直接跳过当前循环
                continue;
            }
            ModifyStatus enumVal = ModifyStatus.get(modifyStatus);
            switch(enumVal) {
                case NORMAL: // 正常的 数据
                    if (courseGroupRelate != null) {
                        includeCourseIds.add(hotCourse.getCourseId());
                        // Post-decrement passes the current slot and lowers the counter for the
                        // next entry, even when the helper decides that no write is needed.
                        updateOrDonothingForNormalCourse(hotCourse, courseGroupRelate ,minDisplayOrder--);
                    }
                    break;
                case UPDATE: // 修改的数据
                    // An UPDATE entry that is not kept zeroes the link's display order but leaves
                    // it undeleted in the group.
                    if (courseGroupRelate != null && !includeCourseIds.contains(hotCourse.getCourseId())) {
                        // 排列号置为零
                        // 排除本次已保留或新增的课程
                        updateCourseDisplayOrderToZero(courseGroupRelate);
                    }
                    break;
                case ADDED: // 新增的数据
                    // The id counts as kept even when neither branch below writes anything, for
                    // example when the course fails the ownership check.
                    includeCourseIds.add(hotCourse.getCourseId());
                    if (courseGroupRelate != null) {
                        // An existing link is moved to the current slot whatever its old order
                        // was.
                        update(courseGroupRelate, minDisplayOrder--);
                    } else if (orgNumber != null
                            && validateCourse(orgNumber, hotCourse.getCourseId(), hotCourse.getCourseType())) {
                        // A new link is created only for a course of this organization; the
                        // counter moves only when one of these two branches runs.
                        addCourse(courseGroupId, hotCourse, minDisplayOrder--);
                    }
                    break;
                case DELETE: // 删除的数据
                    if (courseGroupRelate != null) {
                        // A DELETE for a course with no link in this group is a no-op.
                        deleteCourse(courseGroupRelate);
                    }
                    break;
                default: 
            }
        }
    }

    /**
     * Start value of the counter. Both branches give the DAO's maximum plus the entry count plus
     * one: 0 with 4 entries gives 5, and 10 with 4 entries gives 15. Even after one slot per
     * entry, the lowest slot handed out is the maximum plus 2.
     */
    private int getMaxDisplayOrder(List<OrgRecommendCourseRequestDto> hotCourses, Integer courseGroupId) {
        List<Long> excludeIds = BaseUtils.getListFilter(hotCourses, "courseId");
        int maxDisplayOrder = orgCourseGroupRelateDao.getMaxDisplayOrderByExcludeIds(courseGroupId, excludeIds);

        if (maxDisplayOrder == 0) {
            maxDisplayOrder = hotCourses.size() + 1;
        } else {
            maxDisplayOrder += hotCourses.size() + 1;
        }
        return maxDisplayOrder;
    }

    /**
     * Soft-delete for DELETE entries: zeroes the display order and marks the row deleted in one
     * update.
     */
    private void deleteCourse(OrgCourseGroupRelate courseGroupRelate) {
        courseGroupRelate.setDisplayOrder(0);
        courseGroupRelate.setIsDeleted(DeleteStatus.DELETED.getValue());
        courseGroupRelate.setUpdateTime(new Date());
        logger.info("deleteCourse.DELETE:{}", courseGroupRelate);
        orgCourseGroupRelateDao.update(courseGroupRelate, new String[] {"displayOrder", "isDeleted", "updateTime"});
    }

    /**
     * Creates a link only if none exists for this group, type and course, so a repeated call does
     * not add the course twice; the new row gets createTime and the given order but no updateTime.
     */
    @Override
    public void addCourse(int courseGroupId, OrgRecommendCourseRequestDto hotCourse, int minDisplayOrder) {
        // 针对同一个课程 只允许在同一课程组中出现一次
        if (null == orgCourseGroupRelateDao.getCourseGroupByCourseId(courseGroupId, hotCourse.getCourseType(), hotCourse.getCourseId())) {
            OrgCourseGroupRelate courseGroupRelate = new OrgCourseGroupRelate();
            courseGroupRelate.setCourseGroupId(courseGroupId);
            courseGroupRelate.setCourseId(hotCourse.getCourseId());
            courseGroupRelate.setCourseType(hotCourse.getCourseType());
            courseGroupRelate.setCreateTime(new Date());
            courseGroupRelate.setDisplayOrder(minDisplayOrder);
            courseGroupRelate.setIsDeleted(DeleteStatus.NORMAL.getValue());
            logger.info("addCourse.courseGroupRelate.ADD:{}", courseGroupRelate);
            orgCourseGroupRelateDao.save(courseGroupRelate);
        }
    }
    
    @Override
    public void addCourse(Long groupId, Collection<Long> courseIds) {
    	// Passes the whole collection to a single DAO call; no ownership or duplicate check is
    	// made here.
    	orgCourseGroupRelateDao.batchAddWeike(groupId,courseIds);
    }

    /**
     * Sets displayOrder to 0 but leaves isDeleted alone, so the link stays in the group.
     */
    private void updateCourseDisplayOrderToZero(OrgCourseGroupRelate courseGroupRelate) {
        courseGroupRelate.setUpdateTime(new Date());
        courseGroupRelate.setDisplayOrder(0);
        logger.info("updateCourseDisplayOrderToZero.UPDATE.courseGroupRelate:{}", courseGroupRelate);
        orgCourseGroupRelateDao.update(courseGroupRelate, new String[] {"displayOrder", "updateTime"});
    }

    private void updateOrDonothingForNormalCourse(OrgRecommendCourseRequestDto hotCourse,
            OrgCourseGroupRelate courseGroupRelate, int minDisplayOrder) {
        int displayOrder = courseGroupRelate.getDisplayOrder();
        // Only raises an order: a stored 3 with slot 9 becomes 9, while a stored 12 with slot 9
        // stays 12 and nothing is written.
        if (displayOrder < minDisplayOrder) {
            courseGroupRelate.setUpdateTime(new Date());
            courseGroupRelate.setDisplayOrder(minDisplayOrder);
            logger.info("updateOrDonothingForNormalCourse.NORMAL.courseGroupRelate:{}", courseGroupRelate);
            orgCourseGroupRelateDao.update(courseGroupRelate, new String[] {"displayOrder", "updateTime"});
        }
    }

    /**
     * Writes the given order unconditionally for ADDED entries whose link already exists;
     * isDeleted is not changed.
     */
    private void update(OrgCourseGroupRelate courseGroupRelate, int minDisplayOrder) {
        courseGroupRelate.setDisplayOrder(minDisplayOrder);
        courseGroupRelate.setUpdateTime(new Date());
        orgCourseGroupRelateDao.update(courseGroupRelate, new String[] {"displayOrder", "updateTime"});
    }

    /**
     * Class courses match on organizationNumber and org courses on orgNumber; any other type
     * returns false, so no link is created for it. orgNumber must be non-null, which declare
     * ensures before calling.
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
    
    /**
     * @return 是否校验有效
     */
    private boolean validateParams(Integer orgId, Integer groupId) {
    	// A group is usable only if it exists, its orgId equals the caller's orgId, and it is not
    	// marked deleted.
    	OrgCourseGroup courseGroup = orgCourseGroupDao.getById(groupId);
        boolean ret = 
        		(courseGroup != null) 
        		&& (orgId.intValue() == courseGroup.getOrgId().intValue())
        		&& courseGroup.getIsDeleted().intValue() == DeleteStatus.NORMAL.getValue();
        logger.info("validateParams.courseGroup:{}, ret:{}", courseGroup, ret);
        return ret;
    }

}
