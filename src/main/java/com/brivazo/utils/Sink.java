/*
 * Interface with no methods; NoOpSink implements it.
 */
package com.brivazo.utils;

public interface Sink {

}
