// Stands in for the MVP framework's base.mvp.MvpPresenter: the type that the MVP activities and
// fragments are parameterised with.
package com.bytedance.frameworks.base.mvp;

public interface MvpPresenter {
}
