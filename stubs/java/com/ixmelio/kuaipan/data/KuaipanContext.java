// Stand-in for the cloud-disk SDK's entry point: hands out the one local-folder cloud client.
package com.ixmelio.kuaipan.data;

import com.ixmelio.kuaipan.api.KuaipanHelper;

public class KuaipanContext {
    private static final KuaipanHelper sHelper = new KuaipanHelper();

    public static KuaipanHelper getInstance() {
        return sHelper;
    }
}
