/*
 * Declares read access to an ordered pair of strings, first and second.
 */
package com.brivazo.xcoreapp4mgj.model;

public interface StringPair {

    String getFirst();

    String getSecond();
}
