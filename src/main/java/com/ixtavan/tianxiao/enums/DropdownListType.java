package com.ixtavan.tianxiao.enums;

/**
 * Which drop-down list a timetable query asks for.
 */
public enum DropdownListType {
    TEACHER(1),
    ROOM(2),
    COURSE(3);

    private final int type;

    DropdownListType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
