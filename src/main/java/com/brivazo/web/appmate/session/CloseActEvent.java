/*
 * Empty marker posted on the bus by SwitchPage; XCoreIndexPage finishes the current web activity
 * when it receives one.
 */
package com.brivazo.web.appmate.session;

public class CloseActEvent {
}
