/*
 * Lombok-generated getters, setters, equality and toString for a flat course response carrying id,
 * name, price, charge type/unit/mode codes and lesson count.
 */
package com.ixtavan.tianxiao.sal.course.dto.response;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class AddInfoResponseDto {
    private Long courseId;
    private String courseName;
    private Double price;
    private Integer chargeType;// 1套餐课时 2套餐包时
    private Integer chargeUnit;// 1:按学年收费；2:按年收费；3:按学期收费；4:按月收费；5:按周收费
    private Integer chargeMode; // 1单次购买2批量购买3多学生同时批量购买
    private Integer lessonCount; // 课程节数
}
