/*
 * Extends the shared clue fields with what the detail screen adds: parsed tags and comments, the
 * campus and owner, region names, and several Integer settings. ConsulterDto.convertToDto sets
 * only the inherited fields, leaving these null.
 */
package com.ixtavan.tianxiao.biz.consult.user.dto.response;

import com.ixtavan.tianxiao.biz.consult.user.dto.ConsulterDto;
import com.ixtavan.tianxiao.sal.student.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.TagInfoDto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * One clue as its detail screen shows it.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ConsulterResponseDto extends ConsulterDto {

    private List<TagInfoDto> tags;
    private List<CommentInfoDto> comments;
    private CampusDto campus;
    private OwnerDto owner;
    private Integer origin;
    private Integer chat;
    private Integer allowToPull;
    private Integer allowToSms;
    private String province;
    private String city;
    private String county;
}
