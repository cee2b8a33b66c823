/*
 * Adapts a player entity to the video engine's DataSource by building the fetch URL from its ids,
 * category and ad id. The entity can be given at construction or set later.
 */
package com.alvabex.common.videocore.core.videocontroller;

import com.alvabex.common.videocore.core.videocontroller.base.IBaseVideoController;
import com.alvabex.common.videocore.fetcher.VideoUrlDepend;
import com.ss.ttvideoengine.DataSource;

import java.util.Map;

public class DefaultDataSource<T> implements DataSource {

    private IBaseVideoController.PlayerEntity<T> entity;

    public DefaultDataSource() {
    }


    public DefaultDataSource(IBaseVideoController.PlayerEntity<T> entity) {
        this.entity = entity;
    }

    public IBaseVideoController.PlayerEntity<T> getEntity() {
        return entity;
    }

    public void setEntity(IBaseVideoController.PlayerEntity<T> entity) {
        this.entity = entity;
    }

    @Override
    public String apiForFetcher(Map<String, String> map, int quality) {
        // With no entity set, an empty string is returned instead of a URL.
        if (entity == null) {
            return "";
        }
        // The quality argument is not used; only the map goes to VideoUrlDepend.
        return VideoUrlDepend.urlWithVideoId(entity.getSp(), entity.getVideoId(),
                entity.getItemId(), entity.getCategory(),entity.getAdId(), map);
    }
}
