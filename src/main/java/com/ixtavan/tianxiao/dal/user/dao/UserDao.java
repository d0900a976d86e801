package com.ixtavan.tianxiao.dal.user.dao;

import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface UserDao extends CommonDao<User> {

    /** The user of the number, or null. */
    User getByNumber(Long number, String... props);

    List<User> getByNumbers(Collection<Long> numbers, String... props);

    /** The first user of the mobile, or null. */
    User getByMobile(String mobile, String... props);

    List<User> queryByUserIds(Collection<Long> userIds);

    /** The users of the ids, by id. */
    Map<Long, User> getMapByIds(Collection<Long> userIds);
}
