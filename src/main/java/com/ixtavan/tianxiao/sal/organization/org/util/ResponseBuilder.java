/*
 * A fluent builder that fills the single BaseResponse the builder creates, with each setter
 * returning the builder so calls can be chained.
 */
package com.ixtavan.tianxiao.sal.organization.org.util;

import com.ixtavan.tianxiao.enums.ResponseStatus;
import com.ixtavan.tianxiao.sal.organization.org.dto.BaseResponse;
import com.ixtavan.tianxiao.sal.organization.org.dto.ResponseError;

/**
 * Builds a {@link BaseResponse}.
 */
public class ResponseBuilder {
    private final BaseResponse response = new BaseResponse();

    public ResponseBuilder setStatus(ResponseStatus status) {
        response.setStatus(status);
        return this;
    }

    public ResponseBuilder setError(ResponseError error) {
        response.setError(error);
        return this;
    }

    public ResponseBuilder setData(Object data) {
        response.setData(data);
        return this;
    }

    public BaseResponse build() {
        // Hands out the same instance on every call, so setters used after build still change a
        // response that was already returned.
        return response;
    }
}
