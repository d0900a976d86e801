/*
 * Names four kinds of database operation; main only prints INSERT's ordinal, which is 0.
 */
package com.ixtavan.tianxiao.sal.common.constant;

public enum DBOperation {
    INSERT,
    UPDATE,
    DELETE,
    SELECT;
    
    public static void main(String[] args) {
        System.out.println(INSERT.ordinal());
    }
    
}
