/*
 * Enumerates form control kinds, each with a Chinese display label and a string code; parse maps a
 * code back to its constant.
 */
package com.mimevan.framework.def;

public enum CtrlTypeEnum {
    text("文本","text"),
    password("密码","password"),
    textarea("多行文本","textarea"),
    editor("html文本","editor"),
    radio("单选","radio"),
    checkbox("多选","checkbox"),
    dropdown("下拉","dropdown"),
    imgUpload("图片上传","imgUpload"),
    imgListUpload("图片列表上传","imgListUpload"),
    date("日期","date"),
    dateRange("日期范围","dateRange"),
    cascading("级联","cascading"),
    list("对象列表","list");
    private final String name;
    private final String value;

    public final static String Name = "CtrlType";

    CtrlTypeEnum(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans the constants in order and compares codes case-sensitively: parse("imgUpload") gives
     * imgUpload, while an unknown code, a differently cased code or null gives null, because
     * item.getValue().equals(null) is false.
     */
    public static CtrlTypeEnum parse(String value) {
        for (CtrlTypeEnum item : CtrlTypeEnum.values()) {
            if (item.getValue().equals(value)) {
                return item;
            }
        }

        return null;
    }
}
