/*
 * An id paired with a name; Lombok adds accessors, equals and both constructors, the full one
 * taking id then name.
 */
package com.ixtavan.tianxiao.points.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class IdAndNameDto {

    private Long id;
    private String name;
}
