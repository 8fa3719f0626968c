/*
 * Empty event class whose type is its only content.
 */
package com.dalteto.dj.events;

public class QueuePositionChangeEvent {
}
