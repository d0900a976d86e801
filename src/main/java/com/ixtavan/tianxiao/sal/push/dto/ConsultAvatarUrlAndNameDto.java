package com.ixtavan.tianxiao.sal.push.dto;

import lombok.Data;

/**
 * The avatar URL and display name shown to a consult (c-side) user for an org.
 */
@Data
public class ConsultAvatarUrlAndNameDto {

    private String avatarUrl;

    private String name;
}
