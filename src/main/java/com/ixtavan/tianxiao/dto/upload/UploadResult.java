package com.ixtavan.tianxiao.dto.upload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Result of an upload to the file storage: one entry per stored file.
 */
@Data
public class UploadResult implements Serializable {

    private static final long serialVersionUID = 2163577411046237530L;

    private List<UploadFile> files = new ArrayList<UploadFile>();

    @Data
    public static class UploadFile implements Serializable {

        private static final long serialVersionUID = -5093475516926574962L;

        private String fid;
        private String sn;
        private Long size;
        private String url;
    }
}
