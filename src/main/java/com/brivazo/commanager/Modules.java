/*
 * Holds the parsed upgrade-server answer: result wraps the module list, and each Module describes
 * one component by id, category, version, download url, md5 and the services it offers.
 */
package com.brivazo.commanager;

import java.util.List;

/**
 * The component list an upgrade server answers: {"result": {"modules": [...]}}.
 */
public class Modules {

    Result result;

    static class Result {
        List<Module> modules;

        List<Module> getModules() {
            return modules;
        }
    }

    static class Module {
        String id;
        String category;
        String version;
        String url;
        String md5;
        String msgVersion;
        String type;
        List<String> services;
    }
}
