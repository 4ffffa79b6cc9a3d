/*
 * Loads each configured module's registration class by name and runs its public no-argument
 * registration method, which is expected to fill the page or row registry. registerPages and
 * registerRows each do their work at most once until reset clears their flags. A module whose
 * class or method is missing, or whose method throws, is logged and skipped without stopping the
 * others. The module list is rebuilt from defaultModules on every call.
 */
package com.brivazo.appmate.v2.base.cache;

import java.lang.reflect.Method;

/**
 * 模块注册器
 */
public class ModuleRegistrar {

    private ModuleRegistrar() {
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * guarantees it is built only once.
     */
    private static class InstanceHolder {
        private static final ModuleRegistrar INSTANCE = new ModuleRegistrar();
    }

    public static ModuleRegistrar getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean pagesRegistered;
    private boolean rowsRegistered;


    public void registerPages() {
        if (!pagesRegistered) {
            ModuleConfig[] moduleConfigs = defaultModules();
            for (int i = 0, length = moduleConfigs.length; i < length; i++) {
                ModuleConfig module = moduleConfigs[i];
                if (module.registersPages) {
                    Class<?> cls = null;
                    try {
                        // The class name is the module package plus a fixed suffix, so package p
                        // resolves to p.page.RegisterPage4Mate; getMethod finds only a public
                        // no-argument registerPage.
                        cls = Class.forName(module.packageName + ".page.RegisterPage4Mate");
                        Method method = cls.getMethod("registerPage");
                        // The Class object is passed as the receiver, which a static method
                        // ignores.
                        method.invoke(cls);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            pagesRegistered = true;
        }
    }

    public void registerRows() {
        if (!rowsRegistered) {
            ModuleConfig[] moduleConfigs = defaultModules();
            for (int i = 0, length = moduleConfigs.length; i < length; i++) {
                ModuleConfig module = moduleConfigs[i];
                if (module.registersRows) {
                    Class<?> cls = null;
                    try {
                        cls = Class.forName(module.packageName + ".row.RegisterRow4Mate");
                        Method method = cls.getMethod("registerRow");
                        method.invoke(cls);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        rowsRegistered = true;
    }

    private static ModuleConfig[] defaultModules() {
        ModuleConfig modules[] = new ModuleConfig[]{
                new ModuleConfig("com.brivazo.appmate.v2.mate",
                        true, true),
                new ModuleConfig("com.brivazo.mgbasicdebugitem.mateItem",
                        true, true),
                new ModuleConfig("com.brivazo.web.appmate",
                        true, true)};
        return modules;
    }


    public void reset() {
        pagesRegistered = false;
        rowsRegistered = false;
    }
}
