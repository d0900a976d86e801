/*
 * Contract for converting a message body to a byte array and back into a caller-chosen target
 * type.
 */
package com.ixtavan.tianxiao.task.local.multiengine.codec;

import com.ixtavan.tianxiao.task.local.multiengine.exception.CodecException;

public interface MsgCodec {

    public <T> T decode(Class<T> targetType, byte[] body) throws CodecException;
    
    public <T> byte[] encode(T body) throws CodecException;
    
}
