/*
 * Carries no data; receivers can react only to its type.
 */
package com.dalteto.dj.events;

public class FileSystemUpdatedEvent {
}
