package com.ixtavan.tianxiao.dal.util;

import com.ixtavan.tianxiao.dal.org.dao.AreaDao;
import com.ixtavan.tianxiao.dal.org.po.Area;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Areas (yunying.area): a level's number is its AreaLevel ordinal, each area points to its parent (pid).
 * The bean only hands the static lookups the program's AreaDao.
 */
@Component
public class AreaUtils {

    /** Area levels; the ordinal is the area's level column. */
    public enum AreaLevel {
        COUNTRY, PROVINCE, CITY, COUNTY
    }

    private static AreaDao areaDao;

    @Autowired
    public void setAreaDao(AreaDao dao) {
        areaDao = dao;
    }

    /**
     * The names of the area and the areas above it, under "province", "city" and "county" (only the
     * levels found); empty for an unknown area.
     */
    public static Map<String, String> getAreaNameByCode(Long areaId) {
        Map<String, String> names = new HashMap<>();
        Area area = areaId == null ? null : areaDao.getById(areaId);
        while (area != null) {
            Integer level = area.getLevel();
            if (level != null && level == AreaLevel.COUNTY.ordinal()) {
                names.put("county", area.getName());
            } else if (level != null && level == AreaLevel.CITY.ordinal()) {
                names.put("city", area.getName());
            } else if (level != null && level == AreaLevel.PROVINCE.ordinal()) {
                names.put("province", area.getName());
            }
            area = area.getPid() == null || area.getPid() <= 0 || area.getPid().equals(area.getId()) ? null
                    : areaDao.getById(area.getPid());
        }
        return names;
    }
}
