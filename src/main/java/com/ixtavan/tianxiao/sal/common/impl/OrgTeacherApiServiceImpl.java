/*
 * Looks up display names and avatar URLs for teacher user ids. Profiles are loaded in one query
 * and their distinct positive avatar ids in a second, and each profile is turned into a (name,
 * avatar) pair.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.dal.storage.dao.StorageDao;
import com.ixtavan.tianxiao.dal.storage.po.Storage;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.sal.common.api.OrgTeacherApiService;
import com.ixtavan.tianxiao.util.TwoTuple;
import com.ixtavan.tianxiao.util.storage.StorageUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgTeacherApiServiceImpl implements OrgTeacherApiService {

    @Autowired
    private TeacherDao teacherDao;
    @Autowired
    private StorageDao storageDao;

    /**
     * Teacher user id to (name, avatar URL) from the teachers' profiles: the real name, else the nick name; the
     * avatar's attach URL, else its stored file's URL, else null. Users without a profile are left out.
     */
    @Override
    public Map<Long, TwoTuple<String, String>> getNameAndAvatarByUserIds(Long orgId, Collection<Long> userIds) {
        Map<Long, TwoTuple<String, String>> result = new HashMap<>();
        if (userIds == null || userIds.isEmpty()) {
            return result;
        }
        List<Teacher> teachers = teacherDao.getByUserIds(userIds);
        Set<Long> avatarIds = new HashSet<>();
        for (Teacher teacher : teachers) {
            // Ids of 0 or less mean no avatar and are not looked up.
            if (teacher.getAvatar() != null && teacher.getAvatar() > 0) {
                avatarIds.add(teacher.getAvatar());
            }
        }
        Map<Long, Storage> storages = storageDao.getStorageMapByIds(avatarIds);
        for (Teacher teacher : teachers) {
            // A blank real name falls back to the nick name, which may itself be blank or null.
            String name = StringUtils.defaultIfBlank(teacher.getRealName(), teacher.getNickName());
            Storage storage = teacher.getAvatar() == null ? null : storages.get(teacher.getAvatar());
            String avatar = null;
            if (storage != null) {
                // Example: a storage row with a non-blank attach URL returns it as is; with a
                // blank one, the URL is built from its file fields.
                avatar = StringUtils.isNotBlank(storage.getAttach_url()) ? storage.getAttach_url()
                    : StorageUtil.constructUrl(storage.getFid(), storage.getMimetype(), storage.getSn());
            }
            // If several profiles share a user id, the last one read wins.
            result.put(teacher.getUserId(), new TwoTuple<>(name, avatar));
        }
        return result;
    }
}
