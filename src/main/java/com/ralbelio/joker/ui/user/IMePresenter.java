/*
 * Presenter callbacks for the profile tab: user data, logout, cache size and cache cleared.
 */
package com.ralbelio.joker.ui.user;

import com.ralbelio.joker.model.User;
import com.ralbelio.joker.ui.IBasePresenter;

public interface IMePresenter extends IBasePresenter {
    void fillUser(User user);

    void onLogout();

    void onCacheSize(String size);

    void onClearCache();

}
