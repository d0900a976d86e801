/*
 * Lists the two click menus created by default for the free version, and finds one by its key
 * through a map built once at class load.
 */
package com.ixtavan.tianxiao.sal.wechat.constant.custommenu;

import com.google.common.collect.Maps;

import java.util.Map;

public enum FreeVersionMenuClick {
    /**
     * 免费版默认创建的两个自定义菜单（点击）
     */
    STUDNET_CENTER("学生个人中心", "student"),
    TEACHER_CENTER("老师个人中心", "teacher");

    private String name;

    private String key;

    FreeVersionMenuClick(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    private static Map<String, FreeVersionMenuClick> map;

    static {
        map = Maps.newHashMap();
        for (FreeVersionMenuClick p : FreeVersionMenuClick.values()) {
            map.put(p.getKey(), p);
        }
    }

    /**
     * Returns null for a key not present; for example, "teacher" gives TEACHER_CENTER but "admin"
     * gives null.
     */
    public static FreeVersionMenuClick getByKey(String key) {
        return map.get(key);
    }
}
