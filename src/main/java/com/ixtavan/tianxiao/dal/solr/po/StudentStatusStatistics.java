package com.ixtavan.tianxiao.dal.solr.po;

import com.ixtavan.tianxiao.dal.solr.enums.StudentLessonStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * How many students one lesson status of the student list holds.
 */
@Data
public class StudentStatusStatistics {
    private int status;
    private String name;
    private String desc;
    private int sort;
    private int number;

    /** One entry, counted 0, for each status that the list shows, in its display order. */
    public static List<StudentStatusStatistics> getDefaut() {
        List<StudentStatusStatistics> result = new ArrayList<>();
        for (StudentLessonStatus lessonStatus : StudentLessonStatus.values()) {
            if (lessonStatus.needShow()) {
                StudentStatusStatistics statistics = new StudentStatusStatistics();
                statistics.setStatus(lessonStatus.getStatus());
                statistics.setName(lessonStatus.getName());
                statistics.setDesc(lessonStatus.getDesc());
                statistics.setSort(lessonStatus.getSort());
                result.add(statistics);
            }
        }
        result.sort(Comparator.comparingInt(StudentStatusStatistics::getSort));
        return result;
    }

    /** The number becomes the sum of the counts (status to count) of the given statuses. */
    public void setNumberFromMap(Map<Integer, Integer> counts, Collection<Integer> statuses) {
        int sum = 0;
        if (counts != null) {
            for (Integer status : statuses) {
                Integer count = counts.get(status);
                sum += count == null ? 0 : count;
            }
        }
        this.number = sum;
    }
}
