/*
 * Sink implementation with no members; EventRouter installs it as its sink.
 */
package com.brivazo.utils;

public class NoOpSink implements Sink {

}
