/*
 * Accumulates four running totals: minutes, a money amount paired with minutes, times, and a money
 * amount paired with times. The add methods grow an instance in place, and add merges another
 * instance through them. The static isZero checks let callers spot null, empty or all-zero
 * results; the map and list forms stop at the first entry that is not zero.
 */
package com.ixtavan.tianxiao.sal.kexiao.dto;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class LessonKexiaoStatisticsDto {

    /**
     * Starting at zero lets the add methods sum onto these boxed fields right after construction.
     */
    private Long minutes = 0L;
    private Long minutesMoneyLong = 0L;
    private Long times = 0L;
    private Long timesMoneyLong = 0L;

    public static boolean isZeroMap(Map<Long, LessonKexiaoStatisticsDto> dtoMap) {
        if (MapUtils.isEmpty(dtoMap)) {
            return true;
        }
        // Only the values are checked, and a null value counts as zero, so {1: null} still gives
        // true.
        for (Long id : dtoMap.keySet()) {
            if (!isZero(dtoMap.get(id))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isZeroList(List<LessonKexiaoStatisticsDto> dtoList) {
        if (CollectionUtils.isEmpty(dtoList)) {
            return true;
        }
        for (LessonKexiaoStatisticsDto dto : dtoList) {
            if (!isZero(dto)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isZero(LessonKexiaoStatisticsDto dto) {
        if (dto == null) {
            return true;
        }
        // All four totals must equal zero; a negative total counts as non-zero.
        if (dto.getMinutes().longValue() == 0
                && dto.getMinutesMoneyLong().longValue() == 0
                && dto.getTimes().longValue() == 0
                && dto.getTimesMoneyLong().longValue() == 0) {
            return true;
        }
        return false;
    }

    public void addFromMinutes(long minutes, long minutesMoneyLong) {
        this.minutes += minutes;
        this.minutesMoneyLong += minutesMoneyLong;
    }

    public void addFromTimes(long times, long timesMoneyLong) {
        this.times += times;
        this.timesMoneyLong += timesMoneyLong;
    }

    public void addFromMinutesAndTimes(long minutes, long minutesMoneyLong,
                                       long times, long timesMoneyLong) {
        this.addFromMinutes(minutes, minutesMoneyLong);
        this.addFromTimes(times, timesMoneyLong);
    }

    public void add(LessonKexiaoStatisticsDto dto) {
        // A null dto is skipped. An all-zero one is skipped too, which leaves the totals as they
        // were.
        if (!LessonKexiaoStatisticsDto.isZero(dto)) {
            this.addFromMinutesAndTimes(dto.getMinutes(), dto.getMinutesMoneyLong(),
                    dto.getTimes(), dto.getTimesMoneyLong());
        }
    }
}
