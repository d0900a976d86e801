/*
 * Reuses the add-campus request fields for an edit, adding the campus number that picks which
 * campus to change.
 */
package com.ixtavan.tianxiao.biz.campus.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper false, equals and hashCode compare only campusNumber and ignore inherited fields.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ModCampusRequest extends AddCampusRequest {
    private Integer campusNumber;

    /**
     * An edit needs only campusType and campusNumber set.
     */
    @Override
    public boolean validRequest() {
        return (this.campusType != null && this.campusNumber != null);
    }

    @Override
    public String toString() {
        return "ModCampusRequest(campusNumber=" + this.campusNumber + ")" + " ,super is : " + super.toString();
    }
}
