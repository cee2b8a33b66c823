// Stands in for the MVP framework's app.fragment.AbsMvpFragment: the MVP base fragment.
package com.bytedance.frameworks.app.fragment;

import androidx.fragment.app.Fragment;

import com.bytedance.frameworks.base.mvp.MvpPresenter;

public abstract class AbsMvpFragment<P extends MvpPresenter> extends Fragment {
}
