package com.brivazo.appmate.v2.base.cache;

/**
 * 模块配置
 * <p>
 * packageName, 模块包名 ,如:com.brivazo.appmate.v2.mate <br>
 * registersPages, 是否注册Page <br>
 * registersRows, 是否注册Row <br>
 */
public class ModuleConfig {
    /**
     * Prefix for the reflective lookup of <packageName>.page.RegisterPage4Mate and
     * <packageName>.row.RegisterRow4Mate.
     */
    public String packageName;
    public boolean registersPages;
    public boolean registersRows;

    public ModuleConfig(String packageName, boolean registersPages, boolean registersRows) {
        this.packageName = packageName;
        this.registersRows = registersRows;
        this.registersPages = registersPages;
    }
}
