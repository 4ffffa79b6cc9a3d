/*
 * Holds a fixed list of data id prefixes, each a group name followed by '@' and an optional
 * sub-name, with a set built from them for lookups.
 */
package com.brivazo.componentizationframework.template.tools.b3tmp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ComponentPrefixes {

    /**
     * Some entries, such as "market@" and "selection@", end at the '@' with no sub-name. prefixSet
     * copies these values once when the class initializes, so later changes to the array elements
     * are not seen by the set.
     */
    public static final String[] prefixes = new String[] {"better@", "better@all",
            "better@bath", "better@care", "better@collocation", "better@household",
            "better@magic", "better@new", "freemarket@accessories", "freemarket@appliances",
            "freemarket@baby", "freemarket@bagacc", "freemarket@bags", "freemarket@boyfriend",
            "freemarket@care", "freemarket@commodity", "freemarket@decorate",
            "freemarket@digital", "freemarket@food", "freemarket@girldress",
            "freemarket@household", "freemarket@jacket", "freemarket@life", "freemarket@magic",
            "freemarket@pantskirt", "freemarket@pet", "freemarket@shoes", "freemarket@skirt",
            "freemarket@sports", "freemarket@suite", "freemarket@test1", "freemarket@test2",
            "freemarket@trousers", "freemarket@underwear", "freemarket@watch", "market@",
            "quality@", "qualitycate@bags", "qualitycate@boyfriend", "qualitycate@food",
            "qualitycate@household", "qualitycate@jacket", "qualitycate@life",
            "qualitycate@lifestyle", "qualitycate@magic", "qualitycate@shoes",
            "qualitycate@skirt", "qualitycate@sports", "qualitycate@trousers",
            "qualitycate@underwear", "selection@", "wallalbum@", "wallchannel@babyboy",
            "wallchannel@babygirl", "wallchannel@babymom", "wallchannel@babynew",
            "wallchannel@bfjacket", "wallchannel@bfshoes", "wallchannel@bftrouser"};

    /**
     * The HashSet gives constant-time exact-match lookups. It does not test whether a longer
     * string starts with one of these prefixes.
     */
    public static final Set<String> prefixSet = new HashSet<>(Arrays.asList(prefixes));
}
