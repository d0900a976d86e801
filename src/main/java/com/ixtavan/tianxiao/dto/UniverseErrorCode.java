package com.ixtavan.tianxiao.dto;

import com.ixtavan.tianxiao.enums.ErrorSide;
import com.ixtavan.tianxiao.enums.Platform;
import com.ixtavan.tianxiao.enums.Subsystem;

/**
 *
 * @Description
 *  通用 UniverseErrorCode 接口
 *
 *   error code富含执行业务所需的一切构造信息，嵌入到异常对象中，
 *   以供controller抛出时，供上层App, Web前端进行针对性的处理.
 */

public interface UniverseErrorCode {
    /**
     * 错误原因的提供方
     */
    ErrorSide getErrorSide();

    /**
     * 所设计的业务子系统
     */
    Subsystem getSystem();
    
    /**
     * 所对应的终端平台
     */
    Platform getPlatform();

    /**
     * 该子系统中的错误码
     */
    int getSubsystemErrorCode();

    /**
     * 错误状态码说明
     */
    String getMessage();

    /**
     *  同一子系统中相同errorCode但终端平台不同的ErrorCode实例化；
     *  如果子系统或平台不存在针对性自定义状态码(errorCode),则直接返回当前实例
     */
    UniverseErrorCode fromCode(int errorCode);
}
