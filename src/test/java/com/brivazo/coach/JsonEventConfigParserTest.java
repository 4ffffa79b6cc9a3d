/*
 * Tests JsonEventConfigParser, which turns a JSON array of event rules into a map from event id to
 * EventAction lists. It resolves rule component ids through a name-to-class map and adds actions
 * for methods annotated with @CoachSubscribe. The checks cover dropping actions for unknown
 * components and rules with an empty eventId, and filters built from the rule's componentId and an
 * optional enable flag. They also check that an empty filter object leaves the component filter in
 * place.
 */
package com.brivazo.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivazo.coach.parse.JsonEventConfigParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonEventConfigParserTest {

    /**
     * Its annotated method alone produces the "login" entry in the result, although no rule names
     * that event.
     */
    public static class Banner {
        @CoachSubscribe(eventId = "login")
        public void onLogin() {
        }
    }

    /**
     * Has no annotated methods, so it contributes actions only through the rules that name "cart".
     */
    public static class Cart {
    }

    @Test
    public void rulesParseIntoActionsPerEventId() {
        Map<String, Class<?>> components = new HashMap<>();
        components.put("banner", Banner.class);
        components.put("cart", Cart.class);
        // Gson's JsonParser is lenient and accepts the single-quoted strings and unquoted keys
        // used here. The second rule's eventId is empty.
        JsonArray rules = JsonParser.parseString("["
                + "{eventId:'buy', componentId:'cart', actions:["
                + "  {componentId:'banner', selector:'hide'},"
                + "  {componentId:'cart', selector:'refresh', filter:{enable:false}},"
                + "  {componentId:'unknown', selector:'x'}]},"
                + "{eventId:'', actions:[{componentId:'cart', selector:'skip'}]}]").getAsJsonArray();

        Map<String, List<EventAction>> result = new JsonEventConfigParser(components).parse(rules);

        // Only "buy" and "login" are keys; the rule with the empty eventId leaves no entry.
        assertEquals(2, result.size());
        List<EventAction> buy = result.get("buy");
        // The action for componentId 'unknown' is not in the map of components and is dropped,
        // leaving the banner and cart actions.
        assertEquals(2, buy.size());
        assertEquals("hide", buy.get(0).getSelector());
        assertEquals(Banner.class, buy.get(0).getComponentClass());
        // An action from a rule carries a selector but no Method; only annotation-built actions
        // such as login's carry one.
        assertNull(buy.get(0).getMethod());
        // the event's componentId filters on the sender; a disabled filter refuses all
        assertTrue(buy.get(0).getFilter().accept(new CoachEvent("buy", new Cart())));
        assertFalse(buy.get(0).getFilter().accept(new CoachEvent("buy", new Banner())));
        // The cart action's enable:false makes its filter refuse even the matching Cart sender.
        assertFalse(buy.get(1).getFilter().accept(new CoachEvent("buy", new Cart())));

        List<EventAction> login = result.get("login");
        assertEquals(1, login.size());
        assertEquals("onLogin", login.get(0).getMethod().getName());
        // The filter of an annotation-built action accepts an event with a null sender.
        assertTrue(login.get(0).getFilter().accept(new CoachEvent("login", null)));
    }

    @Test
    public void aFilterWithoutEnableKeepsTheComponentFilter() {
        Map<String, Class<?>> components = new HashMap<>();
        components.put("banner", Banner.class);
        JsonArray rules = JsonParser.parseString("["
                + "{eventId:'buy', actions:[{componentId:'banner', selector:'hide', filter:{}}]}]").getAsJsonArray();

        Map<String, List<EventAction>> result = new JsonEventConfigParser(components).parse(rules);

        assertEquals(1, result.get("buy").size());
        // This rule has no componentId and its filter has no enable key, so the filter accepts
        // even a null sender.
        assertTrue(result.get("buy").get(0).getFilter().accept(new CoachEvent("buy", null)));
    }
}
