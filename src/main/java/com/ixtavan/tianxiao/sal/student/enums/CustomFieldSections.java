package com.ixtavan.tianxiao.sal.student.enums;

import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldSection;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections a student's or clue's fields are shown in; a field names its section by id.
 */
public enum CustomFieldSections {
    BASE_INFO(1, "基本信息"), CONTACT_INFO(2, "联系信息"), OTHER_INFO(3, "其他信息");

    private final int id;
    private final String label;

    CustomFieldSections(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /** Every section, in order. */
    public static List<CustomFieldSection> listAllSections() {
        List<CustomFieldSection> sections = new ArrayList<>();
        for (CustomFieldSections s : values()) {
            sections.add(new CustomFieldSection(s.id, s.label));
        }
        return sections;
    }
}
