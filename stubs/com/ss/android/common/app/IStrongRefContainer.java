// Stands in for the base SDK's app.IStrongRefContainer: objects kept alive as long as a page.
package com.ss.android.common.app;

public interface IStrongRefContainer {
    <T> T putToStrongRefContainer(T object);

    <T> void removeFromStrongRefContainer(T object);
}
