/*
 * Supplies the node factories a core context is set up with: subclasses may add business
 * factories, and getModules appends the built-in default after them.
 */
package com.brivazo.xcore.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CoreContext初始化配置
 */
public abstract class CoreInitConfig {

	private List<NodeFactory> modules;

	public final List<NodeFactory> getModules() {
		if (modules == null) {
			// Built on the first call and then cached; the extras are copied into a mutable list
			// so the default can be added.
			modules = new ArrayList<>(createExtraModules());
			modules.add(createDefaultModule());
		}
		return modules;
	}

	// ========== 业务可以实现

	/**
	 * 业务相关的NodeFactory
	 */
	public List<NodeFactory> createExtraModules() {
		return Arrays.asList();
	}

	// ========== CoreContext 需要

	/**
	 * 默认的NodeFactory
	 */
	final public NodeFactory createDefaultModule() {
		return new DefaultNodeFactory();
	}
}
