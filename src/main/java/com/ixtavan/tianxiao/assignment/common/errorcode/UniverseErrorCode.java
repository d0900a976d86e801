package com.ixtavan.tianxiao.assignment.common.errorcode;

/**
 * An error code combines the error side, the subsystem, the platform and a code local to that
 * subsystem. fromCode maps a full code back to one of these.
 */
public interface UniverseErrorCode {
    /**
     * 获取所属的错误方
     * 
     * @return
     */
    ErrorSide getErrorSide();

    /**
     * 获取所属的错误系统
     * 
     * @return
     */
    Subsystem getSystem();

    /**
     * 获取所属的渠道
     * 
     * @return
     */
    Platform getPlatform();

    /**
     * 获取所属系统的错误代码
     * 
     * @return
     */
    int getSubsystemErrorCode();

    /**
     * 获取错误信息
     * 
     * @return
     */
    String getMessage();

    /**
     * 根据通用错误代码获取枚举对象UniverseErrorCode
     * 
     * @param fullUniverseErrorCode
     * @return
     */
    UniverseErrorCode fromCode(int fullUniverseErrorCode);

}
