/*
 * Protected fields are visible to subclasses and the package; @Data adds the accessors.
 */
package com.ixtavan.tianxiao.sal.vzhibo.vo;

import lombok.Data;

/** A room with its org. */
@Data
public class TxVZhiBoRoomBaseVO {

    protected Integer id;

    protected Integer orgId;

    protected Integer orgNumber;

    protected String name;

    protected String avatar;

    protected String description;
}
