package com.bytedance.article.common.model;

/**
 * A group's action state: deleted, the group it reposts and whether that one is deleted, and the
 * user's digg with the digg count.
 */
public class ActionData {
    public boolean delete;
    public long origin_gid;
    public boolean origin_delete;
    public int user_digg;
    public int digg_count;
}
