/*
 * Gives UniverseErrorCode defaults so subclasses supply only the subsystem code and message:
 * server side, unknown subsystem and unknown platform.
 */
package com.ixtavan.tianxiao.dto;

import com.ixtavan.tianxiao.enums.ErrorSide;
import com.ixtavan.tianxiao.enums.Platform;
import com.ixtavan.tianxiao.enums.Subsystem;

/**
 * @Description
 *  UniverseErrorCode 接口 空间实现
 */
public abstract class ErrorCodeAdapter implements UniverseErrorCode {

    @Override
    public ErrorSide getErrorSide() {
        return ErrorSide.SERVER;
    }

    @Override
    public Subsystem getSystem() {
        return Subsystem.UNKNOW;
    }

    @Override
    public Platform getPlatform() {
        return Platform.UNKNOW;
    }

    /**
     * Ignores errorCode and returns this same instance, so no per-platform variant is ever looked
     * up.
     */
    @Override
    public UniverseErrorCode fromCode(int errorCode) {
        return this;
    }

}
