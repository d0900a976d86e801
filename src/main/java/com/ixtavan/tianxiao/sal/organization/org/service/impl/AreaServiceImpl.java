package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.AreaDao;
import com.ixtavan.tianxiao.dal.org.po.Area;
import com.ixtavan.tianxiao.sal.organization.org.dto.AreaDto;
import com.ixtavan.tianxiao.sal.organization.org.service.AreaService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The regions for picking an address: provinces (level 1), their cities (2), the cities' counties (3).
 */
@Service
public class AreaServiceImpl implements AreaService {

    private static final int PROVINCE = 1;
    private static final int CITY = 2;

    @Autowired
    private AreaDao areaDao;

    /** The regions under the region pid, by id. */
    @Override
    public List<AreaDto> getByPid(long pid) {
        List<AreaDto> list = new ArrayList<>();
        for (Area area : areaDao.queryByCondition(Collections.<String, Object>singletonMap("pid", pid), null)) {
            list.add(toDto(area));
        }
        return list;
    }

    /** The counties of the city of this short name. */
    @Override
    public List<AreaDto> getByCityBName(String bname) {
        return children(bname, CITY);
    }

    /** The cities of the province of this short name. */
    @Override
    public List<AreaDto> getByProvinceBName(String bname) {
        return children(bname, PROVINCE);
    }

    private List<AreaDto> children(String bname, int level) {
        List<AreaDto> list = new ArrayList<>();
        for (Area area : areaDao.getAreaByBname(bname, level)) {
            list.addAll(getByPid(area.getId()));
        }
        return list;
    }

    private static AreaDto toDto(Area area) {
        AreaDto dto = new AreaDto();
        dto.setId(area.getId());
        dto.setPid(area.getPid());
        dto.setName(area.getName());
        dto.setBname(area.getBname());
        dto.setLevel(area.getLevel());
        return dto;
    }
}
