/*
 * Default plugin that stores the host it is registered with and reaches the host's containers and
 * context through it. Registration sets the host and unregistration clears it, so every container
 * getter and getContext return null before onRegister and after onUnregister. Plugins compare by
 * z-index so that hosts can keep them sorted.
 */
package com.alvabex.common.videocore.core.plugincore.stub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alvabex.common.videocore.core.plugincore.IVideoPlugin;
import com.alvabex.common.videocore.core.plugincore.IVideoPluginEvent;
import com.alvabex.common.videocore.core.plugincore.IVideoPluginHost;

public abstract class BaseVideoPlugin implements IVideoPlugin, Comparable<BaseVideoPlugin> {

	public static final int PLUGIN_TYPE_UNKNOWN = -1;

	private IVideoPluginHost mPluginHost;

	public BaseVideoPlugin() {
	}

	@Override
	public void onRegister(IVideoPluginHost host) {
		setHost(host);
	}

	@Override
	public void onUnregister(IVideoPluginHost host) {
		setHost(null);
	}

	@Override
	public void setHost(IVideoPluginHost host) {
		mPluginHost = host;
	}

	@Override
	public IVideoPluginHost getHost() {
		return mPluginHost;
	}

	public ViewGroup getPluginRootContainer() {
		IVideoPluginHost host = getHost();
		if (null != host) {
			return host.getPluginRootContainer();
		}
		return null;
	}

	public ViewGroup getPluginMainContainer() {
		IVideoPluginHost host = getHost();
		if (null != host) {
			return host.getPluginMainContainer();
		}
		return null;
	}

	public ViewGroup getPluginExtendContainer() {
		IVideoPluginHost host = getHost();
		if (null != host) {
			return host.getPluginExtendContainer();
		}
		return null;
	}

	public Context getContext() {
		return getHost() != null ? getHost().getContext() : null;
	}

	protected LayoutInflater getInflater(Context context) {
		return LayoutInflater.from(context);
	}

	/**
	 * Ranks by getZIndex alone, with any non-null plugin above null: z-index 3 against 5 gives -1,
	 * and equal z-indexes give 0, which leaves ties for the caller to break.
	 */
	public int compareTo(BaseVideoPlugin obj) {
		if (obj == null) {
			return 1;
		} else if (this.getZIndex() > obj.getZIndex()) {
			return 1;
		} else if (this.getZIndex() < obj.getZIndex()) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Only stored; nothing in this class reads it.
	 */
	protected String controllerKey;

	@Override
	public void setControllerKey(String controllerKey) {
		this.controllerKey = controllerKey;
	}

	@Override
	public boolean handleVideoEvent(IVideoPluginEvent event) {
		// By default every event is ignored and reported as unhandled; subclasses override this to
		// react.
		return false;
	}

	@Override
	public boolean hasUI() {
		return true;
	}
}
