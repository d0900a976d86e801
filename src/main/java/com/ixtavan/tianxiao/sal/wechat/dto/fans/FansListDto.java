package com.ixtavan.tianxiao.sal.wechat.dto.fans;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A page of the org's fans list.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FansListDto {
    private List<FansListRecordDto> list;
}
