/*
 * Maps an input and a key to a resolved value.
 */
package com.brivazo.houstonsdk;

interface ValueResolver<I, V> {

    V resolve(HoustonKey key, I input);
}
