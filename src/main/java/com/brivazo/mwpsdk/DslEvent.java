/*
 * Exposes a registered DSL observer and the optional type its data is parsed into.
 */
package com.brivazo.mwpsdk;

import com.brivazo.mwpsdk.api.IDslObserver;

import java.lang.reflect.Type;

public interface DslEvent {

    IDslObserver getObserver();

    Type getType();
}
