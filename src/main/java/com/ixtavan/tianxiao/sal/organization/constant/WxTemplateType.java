/*
 * Lists template categories, each pairing a lowercase key with a display label.
 */
package com.ixtavan.tianxiao.sal.organization.constant;

public enum WxTemplateType {
    ABROAD("abroad", "出国留学"),
    K12("k12", "中小学"),
    ART("art", "艺术体育"),
    DEFAULT("default", "通用"),
    ZAOJIAO("zaojiao", "早教"),
    KAIXUE("kaixue", "开学"),
    LIFE("life", "生活兴趣"),
    LANGUAGE("language", "语言培训");

    private String name;
    private String display;

    WxTemplateType(String name, String display) {
        this.name = name;
        this.display = display;
    }

    /**
     * Returns the lowercase key, not the constant name: K12.getName() gives "k12" while K12.name()
     * gives "K12".
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }
}
