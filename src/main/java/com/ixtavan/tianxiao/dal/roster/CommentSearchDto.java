package com.ixtavan.tianxiao.dal.roster;

import java.util.List;

import lombok.Data;

/**
 * Filters of a comment search: whose comments (type = student type, userId = user id or clue id),
 * growth records only, and a key matched against content or the creators found by name.
 */
@Data
public class CommentSearchDto {

    private Long userId;

    private Integer type;

    private Integer isGrowth;

    private String searchKey;

    private List<Long> unionCascadeIds;
}
