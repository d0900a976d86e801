package com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A permission as the front end sees it: name, tag (the permission code), type (0 has it, 1 not) and, for
 * add-on modules, the URL that opens them.
 */
@Data
@NoArgsConstructor
public class PermissionDto {
    private String name;
    private String tag;
    private Integer type;
    private String url;

    public PermissionDto(String name, String tag, Integer type) {
        this.name = name;
        this.tag = tag;
        this.type = type;
    }
}
