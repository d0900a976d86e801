package com.ixtavan.tianxiao.sal.vzhibo.constant;

/** Which org key a room is looked up by: the org id or the org number. */
public enum OrgFieldTypeEnums {

    ID,
    NUMBER
}
