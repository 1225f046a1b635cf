package com.wm.lang.ns;

/**
 * Describes the event that a publishable record stands for.
 */
public class EventDescription {
}
