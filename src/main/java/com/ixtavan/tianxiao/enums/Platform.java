/*
 * Identifies a client platform by a fixed integer code, from UNKNOW 0 through PC 3, read through
 * getPlatformCode.
 */
package com.ixtavan.tianxiao.enums;

/**
 * 平台归属
 */
public enum Platform {
    UNKNOW(0), IPHONE(1), ANDROID(2), PC(3);
    
    private int code;
    
    private Platform(int code){
        this.code = code;
    }
    
    public int getPlatformCode(){
        return this.code;
    }
}
