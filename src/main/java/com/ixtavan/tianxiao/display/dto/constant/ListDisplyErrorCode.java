/*
 * Lists the list-display error codes as constants of UniverseErrorCode. Each constant carries its
 * own numeric code and message. All constants share the fixed server side, student subsystem and
 * PC platform values set in the field initializers.
 */
package com.ixtavan.tianxiao.display.dto.constant;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.enums.ErrorSide;
import com.ixtavan.tianxiao.enums.Platform;
import com.ixtavan.tianxiao.enums.Subsystem;

public enum ListDisplyErrorCode implements UniverseErrorCode {
    UNKNOW(1,"未知类型错误")
    ;
    private ErrorSide errorSide = ErrorSide.SERVER;

    private Subsystem subsystem = Subsystem.STUDENT;

    private Platform platform = Platform.PC;

    private int code;
    
    private String message;
    
    private ListDisplyErrorCode(int code,String msg){
        this.code = code;
        this.message = msg;
    }
    
    public ErrorSide getErrorSide() {
        return errorSide;
    }

    public Subsystem getSystem() {
        return subsystem;
    }

    public Platform getPlatform() {
        return platform;
    }

    public int getSubsystemErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches. Any
     * other code falls back to UNKNOW, so 1 and 7 both yield UNKNOW. As an instance method it must
     * be called on a constant.
     */
    @Override
    public ListDisplyErrorCode fromCode(int code) {
        for(ListDisplyErrorCode errorCode: values()){
            if(errorCode.getSubsystemErrorCode() == code)
                return errorCode;
        }
        return UNKNOW;
    }
}
