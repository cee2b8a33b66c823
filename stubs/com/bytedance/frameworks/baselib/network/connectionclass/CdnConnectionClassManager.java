// Stands in for the network lib's connectionclass.CdnConnectionClassManager: the same rating, over
// the files fetched by RetrofitUtils.downloadFile.
package com.bytedance.frameworks.baselib.network.connectionclass;

public class CdnConnectionClassManager extends ConnectionClassManager {
    private static final CdnConnectionClassManager INSTANCE = new CdnConnectionClassManager();

    public static CdnConnectionClassManager getInstance() {
        return INSTANCE;
    }
}
