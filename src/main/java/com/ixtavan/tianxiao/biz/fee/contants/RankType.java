package com.ixtavan.tianxiao.biz.fee.contants;

/**
 * How the income reports group their rows: by campus (org) or by course group.
 */
public enum RankType {

    CAMPUS(1, "校区"),
    COURSETYPE(2, "课程分类");

    private final int type;
    private final String name;

    RankType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
