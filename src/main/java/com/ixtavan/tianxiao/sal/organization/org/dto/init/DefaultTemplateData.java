/*
 * Template payload holding a single list of grid entries; the accessors store and return the list
 * reference as is, with no copying or null check.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto.init;

import com.ixtavan.tianxiao.dto.BaseDto;

import java.util.List;

public class DefaultTemplateData extends BaseDto {

    private static final long serialVersionUID = -3924468958014534432L;

    private List<DefaultTemplateDataList> grid;

    public List<DefaultTemplateDataList> getGrid() {
        return grid;
    }

    public void setGrid(List<DefaultTemplateDataList> grid) {
        this.grid = grid;
    }
}
