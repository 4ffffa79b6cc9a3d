/*
 * Declares an empty public class with no fields or methods.
 */
package com.brivazo.analytics.track.token;

public class Placeholder {
}
