package com.ixtavan.tianxiao.assignment.sal.webchat.dto;

import lombok.Data;

/**
 * An image attached to an answer.
 */
@Data
public class ImageDto {

    private String url;
}
