package com.brivazo.coach.parse;

import com.google.gson.JsonArray;
import com.brivazo.coach.EventAction;

import java.util.List;
import java.util.Map;

public interface EventConfigParser {
	/**
	 * 解析事件配置, 配置按照事件id对应事件响应的列表方式组织
	 * @param configArray 事件配置数组
	 * @return 返回解析后的事件id对应的事件响应的key-value视图
	 */
	Map<String, List<EventAction>> parse(JsonArray configArray);
}
