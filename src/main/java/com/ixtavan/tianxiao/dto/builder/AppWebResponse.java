/*
 * Adds a PageDto for paged results to a WebResponse carrying an Object payload; each constructor
 * only forwards to the matching WebResponse constructor.
 */
package com.ixtavan.tianxiao.dto.builder;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.dto.WebResponse;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * callSuper makes equals, hashCode and toString also cover the inherited WebResponse fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AppWebResponse extends WebResponse<Object> {

    private static final long serialVersionUID = -6756251126358306442L;
    private PageDto pageDto;


    public AppWebResponse(UniverseErrorCode errorCode) {
        super(errorCode);
    }

    public AppWebResponse() {
        super();
    }

    public AppWebResponse(Object data) {
        super(data);
    }

    public AppWebResponse(UniverseErrorCode error, String hideMessage) {
        super(error, hideMessage);
    }
}
