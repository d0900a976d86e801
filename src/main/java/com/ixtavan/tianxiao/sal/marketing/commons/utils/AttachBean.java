package com.ixtavan.tianxiao.sal.marketing.commons.utils;

import java.io.File;

import lombok.Data;

/**
 * A file attached to a Mail: cid is its content id, fileName the name the receiver sees.
 */
@Data
public class AttachBean {
    private String cid;
    private File file;
    private String fileName;
}
