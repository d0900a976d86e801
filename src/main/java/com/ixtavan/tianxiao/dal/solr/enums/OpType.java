/*
 * Enumerates three operation filters, each pairing a numeric type code from 1 to 3 with a display
 * label; getOpType turns a nullable code back into its constant, or null.
 */
package com.ixtavan.tianxiao.dal.solr.enums;

public enum OpType {
    FOLLOW(1, "最近7天需要跟进的学员"),
    ENROLL(2, "最近7天报班的学员"),
    CREATE(3, "最近7天创建的学员");

    private int type;
    private String name;

    OpType(int type, String name){
        this.type = type;
        this.name = name;
    }


    public static OpType getOpType(Integer opType){
        if(opType == null || opType == 0){
            return null;
        }
        //-1的目的：数组位置>=0，  opType从1开始
        if(opType > 0 && opType < 4){
            // Relies on declaration order matching the codes: code 2 gives values()[1], ENROLL, so
            // reordering the constants would break the mapping.
            return OpType.values()[opType- 1];
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
