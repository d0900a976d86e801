package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassRoomDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of classrooms. A room is removed in two steps: into the recycle bin (recycleStatus
 * DELETED, recycleTime set) and then logically deleted (delStatus true).
 */
@Repository
public class OrgClassRoomDaoImpl extends JdbcTemplateDaoSupport<OrgClassRoom> implements OrgClassRoomDao {

    public OrgClassRoomDaoImpl() {
        super(OrgClassRoom.class);
    }

    /**
     * The org's rooms not deleted, newest first. A blank roomName, null branchId (roomType) or null
     * recycle status leaves that filter out; the name matches anywhere. mobileShow selects nothing.
     */
    @Override
    public List<OrgClassRoom> getClassRoom(Long orgId, String roomName, Long branchId, Boolean mobileShow,
            Integer recycleStatus, PageDto pageDto, String... columns) {
        SingleSqlBuilder<OrgClassRoom> builder = createSqlBuilder(columns);
        builder.eq("orgId", orgId);
        builder.eq("delStatus", false);
        if (StringUtils.isNotBlank(roomName)) {
            builder.like("roomName", roomName, MatchMode.ANYWHERE);
        }
        if (branchId != null) {
            builder.eq("branchId", branchId);
        }
        if (recycleStatus != null) {
            builder.eq("recycleStatus", recycleStatus);
        }
        builder.desc("createTime", "id");
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

    /**
     * Room name per id, for the org's rooms among roomIds (deleted rooms included).
     */
    @Override
    public Map<Long, String> getRoomName(Long orgId, Collection<Long> roomIds) {
        Map<Long, String> result = new HashMap<>();
        if (CollectionUtils.isEmpty(roomIds)) {
            return result;
        }
        SingleSqlBuilder<OrgClassRoom> builder = createSqlBuilder("id", "roomName");
        builder.eq("orgId", orgId);
        builder.in("id", roomIds);
        for (OrgClassRoom room : queryList(builder)) {
            result.put(room.getId(), room.getRoomName());
        }
        return result;
    }

    @Override
    public int delLogicallyById(long classRoomId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", classRoomId);
        params.put("delStatus", true);
        params.put("updateTime", new Date());
        return update(params, "delStatus", "updateTime");
    }

    /**
     * Touches the room's update time.
     */
    @Override
    public void refreshClassRoom(Long classRoomId, Long orgId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", classRoomId);
        params.put("orgId", orgId);
        params.put("updateTime", new Date());
        update(params, "updateTime");
    }

    @Override
    public List<OrgClassRoom> getOrgClassRoomListByRoomIds(Collection<Long> roomIds) {
        if (CollectionUtils.isEmpty(roomIds)) {
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgClassRoom> builder = createSqlBuilder();
        builder.in("id", roomIds);
        builder.eq("delStatus", false);
        return queryList(builder);
    }

    /**
     * The org's rooms not deleted whose name contains name (any when blank), among roomIds when it is
     * not empty.
     */
    @Override
    public List<OrgClassRoom> getOrgClassRoomByNameAndIds(Long orgId, Collection<Long> roomIds, String name) {
        SingleSqlBuilder<OrgClassRoom> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", false);
        if (CollectionUtils.isNotEmpty(roomIds)) {
            builder.in("id", roomIds);
        }
        if (StringUtils.isNotBlank(name)) {
            builder.like("roomName", name, MatchMode.ANYWHERE);
        }
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * The org's usable rooms (not deleted, not in the recycle bin) whose name contains roomNameFilter
     * (any when blank), among roomIds when it is not empty.
     */
    @Override
    public List<OrgClassRoom> queryListByParam(Long orgId, String roomNameFilter, Collection<Long> roomIds,
            PageDto dto) {
        SingleSqlBuilder<OrgClassRoom> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", false);
        builder.eq("recycleStatus", DeleteStatus.NORMAL.getValue());
        if (CollectionUtils.isNotEmpty(roomIds)) {
            builder.in("id", roomIds);
        }
        if (StringUtils.isNotBlank(roomNameFilter)) {
            builder.like("roomName", roomNameFilter, MatchMode.ANYWHERE);
        }
        builder.desc("createTime", "id");
        if (dto != null) {
            builder.setPage(dto);
        }
        return queryList(builder);
    }

    /**
     * The org's rooms not deleted, as the classroom list shows them: a null branchId or recycleStatus
     * leaves that filter out; a non-blank name filters by name (anywhere) and sorts by recycle time.
     * order: 1 (or null) newest first, 2 oldest first, 5 latest recycled first, 6 earliest recycled
     * first; others (3, 4: by arranged minutes, sorted by the caller) newest first.
     */
    @Override
    public List<OrgClassRoom> getOrgClassRoomsList(Long orgId, Long branchId, Integer recycleStatus, Integer order,
            String name, PageDto pageDto) {
        SingleSqlBuilder<OrgClassRoom> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", false);
        if (branchId != null) {
            builder.eq("branchId", branchId);
        }
        if (recycleStatus != null) {
            builder.eq("recycleStatus", recycleStatus);
        }
        if (StringUtils.isNotBlank(name)) {
            builder.like("roomName", name, MatchMode.ANYWHERE);
            builder.asc("recycleTime");
        } else if (order != null && order == 2) {
            builder.asc("createTime");
        } else if (order != null && order == 5) {
            builder.desc("recycleTime");
        } else if (order != null && order == 6) {
            builder.asc("recycleTime");
        } else {
            builder.desc("createTime");
        }
        builder.asc("id");
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

    @Override
    public int moveToRecycleBin(long roomId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", roomId);
        params.put("recycleStatus", DeleteStatus.DELETED.getValue());
        params.put("recycleTime", new Date());
        params.put("updateTime", new Date());
        return update(params, "recycleStatus", "recycleTime", "updateTime");
    }

    @Override
    public int removeFromRecycleBin(long classroomId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", classroomId);
        params.put("recycleStatus", DeleteStatus.NORMAL.getValue());
        params.put("recycleTime", null);
        params.put("updateTime", new Date());
        return update(params, "recycleStatus", "recycleTime", "updateTime");
    }

    /**
     * The ids among roomIds of the org's rooms in the recycle bin.
     */
    @Override
    public List<Long> getRecycleRoomId(Long orgId, Collection<Long> roomIds) {
        if (CollectionUtils.isEmpty(roomIds)) {
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgClassRoom> builder = createSqlBuilder("id");
        builder.eq("orgId", orgId);
        builder.in("id", roomIds);
        builder.eq("recycleStatus", DeleteStatus.DELETED.getValue());
        return queryForList(builder, Long.class);
    }
}
