/*
 * Builds a map from event id to the actions that respond to it, first from a JSON array and then
 * from @CoachSubscribe methods on the registered component classes. Each JSON event gets one
 * filter from its optional componentId, and all of that event's actions share it. Each action
 * resolves its own componentId to a class and may narrow the shared filter with an enable flag. An
 * annotated method is added only when no action for the same event already holds an equal method,
 * so JSON entries take precedence.
 */
package com.brivazo.coach.parse;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brivazo.coach.CoachSubscribe;
import com.brivazo.coach.EventAction;
import com.brivazo.coach.filter.ComponentFilter;
import com.brivazo.coach.filter.CompositeFilter;
import com.brivazo.coach.filter.ConstantFilter;
import com.brivazo.coach.filter.EventFilter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从json配置中解析事件配置
 */
public class JsonEventConfigParser implements EventConfigParser {
	/**
	 * Resolves the componentId strings in the JSON to classes, at both event and action level. Its
	 * values are the classes scanned for annotations.
	 */
	private Map<String, Class<?>> componentClasses = new HashMap<String, Class<?>>();
	
	public JsonEventConfigParser() {
	}
	
	public JsonEventConfigParser(Map<String, Class<?>> componentClasses) {
		this.componentClasses = componentClasses;
	}
	
	@Override
	public Map<String, List<EventAction>> parse(JsonArray configArray) {
		Map<String, List<EventAction>> results = new HashMap<String, List<EventAction>>();
		parseEvents(results, configArray);
		registerAnnotatedMethods(results);
		return results;
	}

	/**
	 * Null or empty input leaves results untouched. Entries with an empty eventId are skipped, and
	 * a repeated eventId appends to the same list.
	 */
	private void parseEvents(Map<String, List<EventAction>> results, JsonArray configArray) {
		if (configArray == null || configArray.size() == 0) {
			return;
		}
		for (JsonElement eventElement : configArray) {
			JsonObject eventObject = eventElement.getAsJsonObject();
			if (eventObject == null) {
				continue;
			}
			
			String eventId = eventObject.get("eventId").getAsString();
			if (TextUtils.isEmpty(eventId)) {
				continue;
			}
			
			// 创建组件过滤器
			EventFilter componentFilter = createComponentFilter(eventObject);
			// 获取或者创建当前事件的行为列表
			List<EventAction> actions = getOrCreateActions(results, eventId);
			// 解析配置的每个行为
			for (JsonElement actionObject : eventObject.getAsJsonArray("actions")) {
				// An action whose componentId is not registered comes back null and is dropped.
				EventAction action = parseAction(actionObject.getAsJsonObject(), componentFilter);
				if (action != null) {
					actions.add(action);
				}
			}
		}
	}

	/**
	 * The climb stops at the first class whose name starts with java. or android., so framework
	 * methods are never examined.
	 */
	private void registerAnnotatedMethods(Map<String, List<EventAction>> results) {
		// 遍历所有注册的组件类
		for (Class<?> clazz : this.componentClasses.values()) {
			Class<?> originalClass = clazz;
			Class<?> currClass = clazz;
			
			// 遍历类及其父类的所有声明方法
			while (!currClass.getName().startsWith("java.") &&
					!currClass.getName().startsWith("android.")) {
				
				for (Method method : currClass.getDeclaredMethods()) {
					CoachSubscribe subscribeAnnotation = method.getAnnotation(CoachSubscribe.class);
					if (subscribeAnnotation != null) {
						// 注解的订阅方法需要转换到配置中
						List<EventAction> actions = getOrCreateActions(results, subscribeAnnotation.eventId());
						// 验证配置是否存在对应订阅方法, 如果不存在就加入
						boolean exists = false;
						for (EventAction action : actions) {
							if (equalsSafe(action.getMethod(), method)) {
								exists = true;
								break;
							}
						}
						// The new action is keyed to originalClass, the registered class, even
						// when the method is declared in a superclass. Its ConstantFilter accepts
						// every event.
						if (!exists) {
							// 注解订阅方法没有组件过滤器
							actions.add(new EventAction(method, originalClass, new ConstantFilter()));
						}
					}
				}
				
				currClass = currClass.getSuperclass();
			}
		}
	}

	/**
	 * Returns the list stored in results, creating and storing it on first use, so adding to it
	 * fills the map.
	 */
	private List<EventAction> getOrCreateActions(Map<String, List<EventAction>> results, String eventId) {
		List<EventAction> actions = results.get(eventId);
		if (actions == null) {
			actions = new ArrayList<EventAction>();
			results.put(eventId, actions);
		}
		return actions;
	}

	/**
	 * A missing or empty componentId yields an accept-all filter. An unregistered id gives a
	 * ComponentFilter holding null, which matches only events whose component class is null.
	 */
	private EventFilter createComponentFilter(JsonObject eventObject) {
		JsonElement componentIdObject = eventObject.get("componentId");
		String componentId = componentIdObject == null ? null : componentIdObject.getAsString();
		EventFilter componentFilter;
		if (!TextUtils.isEmpty(componentId)) {
			Class<?> componentClass = this.componentClasses.get(componentId);
			componentFilter = new ComponentFilter(componentClass);
		} else {
			// 常量过滤器, 直接认为都符合过滤要求
			componentFilter = new ConstantFilter();
		}
		return componentFilter;
	}
	
	/**
	 * With filter {"enable": false}, the result is the AND of the event filter and a false
	 * constant, so the action never passes. A missing or non-object filter, or a missing or
	 * non-primitive enable, keeps the filter unchanged.
	 */
	private EventFilter applyFilterConfig(JsonObject actionObject, EventFilter currFilter) {
		JsonElement filterObject = actionObject.get("filter");
		if (filterObject != null && filterObject.isJsonObject()) {
			JsonElement enableObject = filterObject.getAsJsonObject().get("enable");
			if (enableObject == null || !enableObject.isJsonPrimitive()) {
				return currFilter;
			}
			ConstantFilter filter = new ConstantFilter(enableObject.getAsBoolean());
			
			return new CompositeFilter().add(currFilter).add(filter);
		}
		return currFilter;
	}

	/**
	 * The action's own componentId picks its class, independent of the event-level filter. Both
	 * componentId and selector keys must be present.
	 */
	private EventAction parseAction(JsonObject actionObject, EventFilter componentFilter) {
		if (actionObject == null) {
			return null;
		}
		
		String componentId = actionObject.get("componentId").getAsString();
		String selector = actionObject.get("selector").getAsString();
		Class<?> componentClass = this.componentClasses.get(componentId);
		if (componentClass == null) {
			return null;
		}
		// 应用其他过滤器
		componentFilter = applyFilterConfig(actionObject, componentFilter);
		return new EventAction(selector, componentClass, componentFilter);
	}
	
	private static boolean equalsSafe(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
