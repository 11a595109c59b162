/*
 * Fetches online parameters through a file-backed store and uses them to decide on an app upgrade.
 * On success, the params map is read for an optional "newVersion" object and an optional
 * "minVersion" number. Both values go to the version service. A normal upgrade is offered only
 * when forceUpgrade returns false. No failure callback is overridden here.
 */
package com.ralbelio.joker.controller;

import com.ralbelio.joker.data.Store;
import com.ralbelio.joker.data.file.OnlineParameterFileStore;
import com.ralbelio.joker.service.ServiceFactory;
import com.ralbelio.joker.service.VersionService;

import java.util.Map;

public class OnlineParamController {
    public void request() {
        new OnlineParameterFileStore().setListener(new DefaultStoreListener() {
            @Override
            protected void onDefaultSuccess(Store store) {
                // The store passed to the callback is the one created above, so this cast holds.
                OnlineParameterFileStore fileStore = (OnlineParameterFileStore)store;
                Map<String, Object> params = fileStore.getParams();
                handleVersion(params);
            }
        }).request();
    }

    private void handleVersion(Map<String, Object> params) {
        // Without a "newVersion" entry the Version keeps the default values of its fields.
        VersionService.Version newVersion = new VersionService.Version();
        if (params.containsKey("newVersion")) {
            // The entry is assumed to be a nested map; each of its four keys must be present,
            // because a missing key gives null and the toString call then throws.
            Map<String, Object> data = (Map<String, Object>)params.get("newVersion");
            newVersion.name = data.get("name").toString();
            // The code is parsed from its string form; for example the value "12" becomes 12.
            newVersion.code = Integer.parseInt(data.get("code").toString());
            newVersion.content = data.get("content").toString();
            newVersion.url = data.get("url").toString();
        }

        // Stays 0 when the key is absent, and that 0 is what forceUpgrade receives.
        int minVersion = 0;
        if (params.containsKey("minVersion")) {
            minVersion = Integer.parseInt(params.get("minVersion").toString());
        }

        VersionService service = (VersionService)ServiceFactory.getIns().getService(VersionService.class);
        if (!service.forceUpgrade(minVersion, newVersion)) {
            service.upgrade(newVersion);
        }
    }
}
