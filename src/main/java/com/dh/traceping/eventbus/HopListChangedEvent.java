/*
 * An event that carries no data; receiving it is the whole message.
 */
package com.dh.traceping.eventbus;

public class HopListChangedEvent {
}
