/*
 * Builds avatar URLs for many students with at most two batch lookups. The first loop collects
 * distinct stored picture ids and WeChat open ids, and the DAOs load them in bulk. The second loop
 * then picks, for each student, the first source that yields a URL.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.sal.common.api.OrgStudentApiService;
import com.ixtavan.tianxiao.util.storage.StorageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgStudentApiServiceImpl implements OrgStudentApiService {

    /** Shown for a student without a picture. */
    static final String DEFAULT_STUDENT_AVATAR = "https://img.example/default_student_avatar.png";

    @Autowired
    private OrgStorageDao orgStorageDao;
    @Autowired
    private FansDao fansDao;

    /**
     * Student id to avatar URL: the org's stored picture (avatar), else the head image of the student's WeChat fan
     * (weixin open id), else the default picture.
     */
    @Override
    public Map<Long, String> batchGetStudentAvatarUrl(Collection<OrgStudent> students) {
        Map<Long, String> result = new HashMap<>();
        if (students == null || students.isEmpty()) {
            return result;
        }
        Set<Long> avatarIds = new HashSet<>();
        Set<String> openIds = new HashSet<>();
        for (OrgStudent student : students) {
            // Only positive avatar ids are looked up; 0 or negative ones are treated as no
            // picture.
            if (student.getAvatar() != null && student.getAvatar() > 0) {
                avatarIds.add(student.getAvatar());
            }
            if (StringUtils.isNotBlank(student.getWeixin())) {
                openIds.add(student.getWeixin());
            }
        }
        Map<Long, OrgStorage> storages = orgStorageDao.getOrgStorageMapByIds(avatarIds);
        // The fans query is skipped when no student has a non-blank open id.
        Map<String, Fans> fans = openIds.isEmpty() ? new HashMap<String, Fans>()
            : fansDao.mapKeyOpenIdValueFans(new ArrayList<>(openIds));
        for (OrgStudent student : students) {
            String url = null;
            OrgStorage storage = student.getAvatar() == null ? null : storages.get(student.getAvatar());
            if (storage != null) {
                url = StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType());
            }
            // The fan is consulted only when the stored picture gave no URL.
            Fans fan = url == null && student.getWeixin() != null ? fans.get(student.getWeixin()) : null;
            if (fan != null) {
                // A blank head image URL turns into null here, so the student falls through to the
                // default.
                url = StringUtils.trimToNull(fan.getHeadImgUrl());
            }
            // Students sharing an id overwrite each other, and the last one in iteration order
            // wins.
            result.put(student.getId(), url == null ? DEFAULT_STUDENT_AVATAR : url);
        }
        return result;
    }
}
