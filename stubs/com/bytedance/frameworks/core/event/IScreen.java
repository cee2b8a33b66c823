// Stands in for the event framework's core.event.IScreen: a tracked screen.
package com.bytedance.frameworks.core.event;

public interface IScreen {
}
