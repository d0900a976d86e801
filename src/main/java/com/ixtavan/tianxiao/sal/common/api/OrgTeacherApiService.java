package com.ixtavan.tianxiao.sal.common.api;

import com.ixtavan.tianxiao.util.TwoTuple;

import java.util.Collection;
import java.util.Map;

/**
 * 机构老师相关的服务接口
 */
public interface OrgTeacherApiService {
    /**
     * 根据用户id获取名字和头像
     * @param orgId
     * @param userIds
     * @return map[userId, twotuple<name, avatar>]
     */
    Map<Long, TwoTuple<String, String>> getNameAndAvatarByUserIds(Long orgId, Collection<Long> userIds);
}
