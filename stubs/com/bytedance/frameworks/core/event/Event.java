// Stands in for the event framework's core.event.Event: a screen event, or another event, by type.
package com.bytedance.frameworks.core.event;

public class Event {
    public final String type;
    public final boolean other;

    private Event(String type, boolean other) {
        this.type = type;
        this.other = other;
    }

    public static Event obtain(String type) {
        return new Event(type, false);
    }

    public static Event obtainOther(String type) {
        return new Event(type, true);
    }
}
