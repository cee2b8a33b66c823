// Stands in for the base SDK's app.IComponent: a page's state.
package com.ss.android.common.app;

public interface IComponent {
    boolean isActive();

    boolean isViewValid();

    boolean isDestroyed();
}
