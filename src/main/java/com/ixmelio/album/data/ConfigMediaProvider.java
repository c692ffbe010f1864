package com.ixmelio.album.data;

import com.ixmelio.album.GalleryApp;

/** Reserved store of app settings; the settings themselves live in SharedPreferencesConfig. */
public class ConfigMediaProvider {
    public ConfigMediaProvider(GalleryApp application) {
    }
}
