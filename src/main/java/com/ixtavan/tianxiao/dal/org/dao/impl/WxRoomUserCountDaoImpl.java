package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxRoomUserCountDao;
import com.ixtavan.tianxiao.dal.org.po.WxRoomUserCount;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the user counts of orgs' live rooms.
 */
@Repository
public class WxRoomUserCountDaoImpl extends JdbcTemplateDaoSupport<WxRoomUserCount> implements WxRoomUserCountDao {

    public WxRoomUserCountDaoImpl() {
        super(WxRoomUserCount.class);
    }

    /**
     * The org's rows, locked (select ... for update) until the transaction ends when withLock is true.
     */
    @Override
    public List<WxRoomUserCount> queryByOrgIdForUpdate(Long orgId, boolean withLock) {
        SingleSqlBuilder<WxRoomUserCount> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.asc("id");
        return getNamedJdbcTemplate().query(builder.toSql(withLock), builder.collectConditionValue(),
                (rs, rowNum) -> builder.getMapping().mapRow(rs));
    }

    /**
     * Adds one to the room's count; returns how many rows changed.
     */
    @Override
    public int addOneByOrgIdAndRoomId(Long orgId, Long roomId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("roomId", roomId);
        params.put("now", new Date());
        return getNamedJdbcTemplate().update("update yunying.wx_room_user_count set user_count = user_count + 1,"
                + " update_time = :now where org_id = :orgId and room_id = :roomId", params);
    }
}
