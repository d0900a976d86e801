package com.ixtavan.yunying.hag.dal.bo;

import lombok.Data;

/**
 * An entry of a HAG resource (an entity list), e.g. an org number.
 */
@Data
public class Entity {
    private Integer name;
}
