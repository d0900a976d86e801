/*
 * Queries live rooms of lessons. Every query starts from builder(), which adds the not-deleted
 * condition, then adds its own equalities, ranges and ordering. queryByConditon turns a query dto
 * into optional conditions and a page. The other methods look up rooms live now, a room by its
 * room id, or rooms by teacher or admin.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.WxLiveRoomDao;
import com.ixtavan.tianxiao.dal.org.dto.WxLiveRoomQueryDto;
import com.ixtavan.tianxiao.dal.org.po.WxLiveRoom;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the cloud live rooms of live lessons; deleted rooms (isDel) are not read.
 */
@Repository
public class WxLiveRoomDaoImpl extends JdbcTemplateDaoSupport<WxLiveRoom> implements WxLiveRoomDao {

    public WxLiveRoomDaoImpl() {
        super(WxLiveRoom.class);
    }

    /**
     * Rooms matching the query (null fields leave that filter out; the title matches anywhere, the
     * start and end dates bound the creation time), latest start first. The room status is first turned
     * into start/end time bounds. pageDto may be null.
     */
    @Override
    public List<WxLiveRoom> queryByConditon(WxLiveRoomQueryDto query, PageDto pageDto) {
        // Must run before the getters below, as it fills the start and end time bounds from the
        // room status. It changes the caller's dto, and a null query fails here.
        query.roomStatus2timeCondition();
        SingleSqlBuilder<WxLiveRoom> builder = builder();
        eqIfSet(builder, "orgId", query.getOrgId());
        eqIfSet(builder, "lessonId", query.getLessonId());
        eqIfSet(builder, "courseId", query.getCourseId());
        eqIfSet(builder, "roomId", query.getRoomId());
        eqIfSet(builder, "playBack", query.getPlayBack());
        if (StringUtils.isNotBlank(query.getTitle())) {
            builder.like("title", query.getTitle(), MatchMode.ANYWHERE);
        }
        // searchName adds a second condition on title; when both are set, the title must contain
        // each.
        if (StringUtils.isNotBlank(query.getSearchName())) {
            builder.like("title", query.getSearchName(), MatchMode.ANYWHERE);
        }
        if (query.getStartDate() != null) {
            builder.ge("createTime", query.getStartDate());
        }
        if (query.getEndDate() != null) {
            builder.le("createTime", query.getEndDate());
        }
        if (query.getStartTimeStart() != null) {
            builder.ge("startTime", query.getStartTimeStart());
        }
        if (query.getStartTimeEnd() != null) {
            builder.le("startTime", query.getStartTimeEnd());
        }
        if (query.getEndTimeStart() != null) {
            builder.ge("endTime", query.getEndTimeStart());
        }
        if (query.getEndTimeEnd() != null) {
            builder.le("endTime", query.getEndTimeEnd());
        }
        // Ties on startTime fall back to the higher id, so the order is fixed across pages.
        builder.desc("startTime", "id");
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

    /**
     * Rooms live now (started, not ended).
     */
    @Override
    public List<WxLiveRoom> queryActiveLiveRoomList() {
        Date now = new Date();
        SingleSqlBuilder<WxLiveRoom> builder = builder();
        // Both bounds include now. A room with a null start or end time never matches, since an
        // SQL comparison with NULL is not true.
        builder.le("startTime", now);
        builder.ge("endTime", now);
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public WxLiveRoom getByRoomId(Long roomId) {
        SingleSqlBuilder<WxLiveRoom> builder = builder();
        builder.eq("roomId", roomId);
        // If several undeleted rows share the room id, the one with the highest id is returned.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * Rooms whose teacher or admin is the given micro-school teacher.
     */
    @Override
    public List<WxLiveRoom> listByTeacherIdOrAdminId(Long wxTeacherId) {
        SingleSqlBuilder<WxLiveRoom> builder = builder();
        // or groups the two equalities, so the result is rooms that are not deleted and match
        // either the teacher or the admin.
        builder.or(Expressions.eq("teacherId", wxTeacherId), Expressions.eq("adminId", wxTeacherId));
        builder.desc("startTime", "id");
        return queryList(builder);
    }

    private SingleSqlBuilder<WxLiveRoom> builder() {
        SingleSqlBuilder<WxLiveRoom> builder = createSqlBuilder();
        // Gives every query in this class the not-deleted filter; a query built without it would
        // also return deleted rooms.
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        return builder;
    }

    /**
     * Used only for plain equalities; the Object parameter lets Long and Integer fields share it.
     */
    private static void eqIfSet(SingleSqlBuilder<WxLiveRoom> builder, String property, Object value) {
        if (value != null) {
            builder.eq(property, value);
        }
    }
}
