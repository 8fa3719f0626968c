package com.dalteto.dj.events;

/**
 * Posted by QueueTerminal.requestNew after the new uid is stored as default.
 */
public class ListOfQueueChangeEvent {
    // send on action: new Queue instance
}
