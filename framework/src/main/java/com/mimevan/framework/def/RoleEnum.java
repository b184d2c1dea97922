/*
 * User roles identified by a string code with Chinese labels; parse resolves a code, and
 * toDataSource exposes the roles under the name role.
 */
package com.mimevan.framework.def;

import com.mimevan.framework.model.DataSource;
import com.mimevan.framework.model.DataSourceOption;

public enum RoleEnum {
    FLASH("flashUser","企业闪信用户"),
    ADMIN("admin", "管理员");
    private final String code;
    private final String name;

    public final static String Name = "role";

    RoleEnum(String code, String name) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }
    public String getCode() {
        return code;
    }

    /**
     * The match is exact, so parse("admin") gives ADMIN, while parse("ADMIN") or parse(null) gives
     * null.
     */
    public static RoleEnum parse(String code) {
        for (RoleEnum item : RoleEnum.values()) {
            if (item.getCode().equals(code)) {
                return item;
            }
        }

        return null;
    }
    /**
     * Unlike the integer-valued enums, this map is keyed by the string code, so "flashUser" maps
     * to its label.
     */
    public static DataSource toDataSource() {
        DataSource ds = new DataSource();
        for (RoleEnum item : RoleEnum.values()) {
            ds.getList().add(new DataSourceOption(item.getCode(),item.getName()));
            ds.getMap().put(item.getCode(), item.getName());
        }

        ds.init(RoleEnum.Name);
        return ds;
    }
}
