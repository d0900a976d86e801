/*
 * Reads user rows by number, mobile or id. The single-row lookups sort by id and limit to one, and
 * both id-based methods delegate to the base class getByIds.
 */
package com.ixtavan.tianxiao.dal.user.dao.impl;

import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class UserDaoImpl extends JdbcTemplateDaoSupport<User> implements UserDao {

    public UserDaoImpl() {
        super(User.class);
    }

    @Override
    public User getByNumber(Long number, String... props) {
        SingleSqlBuilder<User> builder = createSqlBuilder(props);
        builder.eq("number", number);
        // If several rows share a number, the lowest id is returned.
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<User> getByNumbers(Collection<Long> numbers, String... props) {
        SingleSqlBuilder<User> builder = createSqlBuilder(props);
        builder.in("number", numbers);
        return queryList(builder);
    }

    @Override
    public User getByMobile(String mobile, String... props) {
        SingleSqlBuilder<User> builder = createSqlBuilder(props);
        builder.eq("mobile", mobile);
        // If several users share a mobile, the lowest id is returned.
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<User> queryByUserIds(Collection<Long> userIds) {
        // Passes through to getByIds with no extra conditions or order.
        return getByIds(userIds);
    }

    @Override
    public Map<Long, User> getMapByIds(Collection<Long> userIds) {
        Map<Long, User> map = new HashMap<>();
        // Ids with no row get no key, so get on the map returns null for them.
        for (User user : getByIds(userIds)) {
            map.put(user.getId(), user);
        }
        return map;
    }
}
