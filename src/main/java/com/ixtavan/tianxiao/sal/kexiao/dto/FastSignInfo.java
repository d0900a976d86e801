package com.ixtavan.tianxiao.sal.kexiao.dto;

import java.util.Collection;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Info of a FAST_SIGN change log: the sign status (user id to SignStatus code) in the class lessons.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FastSignInfo {

    private Collection<Long> classLessonIds;

    private Map<Long, Integer> stuStatus;
}
