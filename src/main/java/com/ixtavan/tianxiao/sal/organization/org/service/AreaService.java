/*
 * Declares lookups that return AreaDto lists by parent id or by a city or province name.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.sal.organization.org.dto.AreaDto;

import java.util.List;

public interface AreaService {
    /**
     * pid is a primitive long, so passing a null Long fails when it is unboxed.
     */
    List<AreaDto> getByPid(long pid);

    List<AreaDto> getByCityBName(String bname);

    List<AreaDto> getByProvinceBName(String bname);
}
