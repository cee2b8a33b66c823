/*
 * Keeps registered plugins in a list in registration order and, for each event type, a sorted set
 * of the plugins whose getSupportEvents lists it. notifyVideoPluginEvent looks up the set for an
 * event's type and delivers the event in ascending z-index order. Both collections are created by
 * the first addPlugin, so lookups made before then find nothing.
 */
package com.alvabex.common.videocore.core.plugincore.stub;

import android.view.ViewGroup;

import com.alvabex.common.videocore.core.plugincore.IVideoPlugin;
import com.alvabex.common.videocore.core.plugincore.IVideoPluginCommand;
import com.alvabex.common.videocore.core.plugincore.IVideoPluginEvent;
import com.alvabex.common.videocore.core.plugincore.IVideoPluginHost;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public abstract class BaseVideoPluginHost implements IVideoPluginHost {


	/**
	 * Maps event type to plugins in ascending z-index. The TreeSet uses natural ordering, with ties
	 * kept in registration order, so every plugin must be Comparable, as BaseVideoPlugin is.
	 */
	private Map<Integer, TreeSet<IVideoPlugin>> mPluginMap;
	private ArrayList<IVideoPlugin> mPlugins;

	@Override
	public ViewGroup getPluginExtendContainer() {
		return null;
	}

	/**
	 * @param event
	 * @return whether any plugin handled the event
	 */
	public boolean notifyVideoPluginEvent(IVideoPluginEvent event) {
		boolean result = false;
		if (event == null || mPluginMap == null) {
			return false;
		}
		TreeSet<IVideoPlugin> set = mPluginMap.get(event.getType());
		if (set != null && !set.isEmpty()) {
			// Every subscriber receives the event even after one returns true; the result is true
			// if at least one did.
			for (IVideoPlugin plugin : set) {
				if (plugin.handleVideoEvent(event)) {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public void addPlugin(IVideoPlugin plugin) {
		if (mPluginMap == null) {
			mPluginMap = new HashMap<>();
		}
		if (mPlugins == null) {
			mPlugins = new ArrayList<>();
		}
		if (plugin != null) {
			if (mPlugins != null && !mPlugins.contains(plugin)) {
				// This must come before the set insertions below, because the comparator breaks
				// z-index ties by position in this list.
				mPlugins.add(plugin);
			}
			if (mPluginMap != null) {
				ArrayList<Integer> events = plugin.getSupportEvents();
				if (events != null) {
					for (Integer event : events) {
						if (mPluginMap.containsKey(event)) {
							TreeSet<IVideoPlugin> set = mPluginMap.get(event);
							set.add(plugin);
						} else {
							TreeSet<IVideoPlugin> set = newPluginSet();
							set.add(plugin);
							mPluginMap.put(event, set);
						}
					}
				}
			}
			// Runs after routing is set up, and again on a repeat addition of a plugin that is
			// already listed.
			plugin.onRegister(this);
		}
	}

	@Override
	public void removePlugin(IVideoPlugin plugin) {
		if (plugin != null) {
			if (null != mPluginMap) {
				for (Map.Entry<Integer, TreeSet<IVideoPlugin>> item : mPluginMap.entrySet()) {
					if (null != item.getValue()) {
						// TreeSet.remove matches by the set's comparator, which only matches
						// this plugin itself.
						item.getValue().remove(plugin);
					}
				}
			}

			// The sets are emptied first because the comparator needs the plugin's list index;
			// once it is removed from the list, indexOf returns -1 and a tie-broken search could
			// miss it.
			if (mPlugins != null && mPlugins.contains(plugin)) {
				mPlugins.remove(plugin);
			}
			plugin.onUnregister(this);
		}
	}

	@Override
	public void removePlugin(int pluginType) {
		removePlugin(findPlugin(pluginType));
	}

	@Override
	public void execCommand(int command) {

	}

	@Override
	public void execCommand(IVideoPluginCommand command) {

	}

	/**
	 * Returns the first match in registration order, so when types repeat only the earliest plugin
	 * is found.
	 */
	protected IVideoPlugin findPlugin(int pluginType) {
		if (null == mPlugins) {
			return null;
		}

		for (IVideoPlugin plugin : mPlugins) {
			if (null == plugin) {
				continue;
			}
			if (plugin.getPluginType() == pluginType) {
				return plugin;
			}
		}
		return null;
	}

	protected ArrayList<IVideoPlugin> getVideoPlugins() {
		return mPlugins;
	}

	private TreeSet<IVideoPlugin> newPluginSet() {
		return new TreeSet<>(new Comparator<IVideoPlugin>() {
			@Override
			@SuppressWarnings("unchecked")
			public int compare(IVideoPlugin a, IVideoPlugin b) {
				if (a == b) {
					return 0;
				}
				// Casts to Comparable, so adding a plugin that does not implement it to a set that
				// already holds another plugin throws ClassCastException.
				int result = ((Comparable<IVideoPlugin>) a).compareTo(b);
				if (result != 0) {
					return result;
				}
				return Integer.compare(mPlugins.indexOf(a), mPlugins.indexOf(b));
			}
		});
	}

}
