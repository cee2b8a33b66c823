/*
 * Callback that yields an object, given whether the channel is connected.
 */
package my.maya.android.sdk.wsmonitor;

public interface IExtraDataProvider {
    Object provide(boolean connected);
}
