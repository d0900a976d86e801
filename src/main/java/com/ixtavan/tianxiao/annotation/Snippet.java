package com.ixtavan.tianxiao.annotation;

import lombok.Data;

/**
 * A field picked for output: name is the field of the result object and the key of the output map.
 */
@Data
public class Snippet {

    private String name;
}
