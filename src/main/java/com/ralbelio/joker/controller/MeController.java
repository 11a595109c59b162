/*
 * Drives the user-profile actions: each public method starts one asynchronous job and reports its
 * outcome to the presenter given to the constructor. info and logout send network requests through
 * store objects, and their listener callbacks forward the result or error to the presenter.
 * computeCacheSize and clearCache do file work in an AsyncTask's background method and notify the
 * presenter from onPostExecute. Two static flags, shared by every instance, make repeat calls
 * return early while a cache job of the same kind is still running.
 */
package com.ralbelio.joker.controller;

import android.os.AsyncTask;

import com.ralbelio.joker.constants.Constants;
import com.ralbelio.joker.data.ErrorMessage;
import com.ralbelio.joker.data.Store;
import com.ralbelio.joker.data.api.LogoutApiStore;
import com.ralbelio.joker.data.api.UserInfoApiStore;
import com.ralbelio.joker.ui.user.IMePresenter;
import com.ralbelio.joker.util.FileUtil;

import java.io.File;

public class MeController {
    private IMePresenter mPresenter;

    public MeController(IMePresenter presenter) {
        mPresenter = presenter;
    }

    public void info() {
        // Kept in a final local so the success callback can read the parsed user from this same
        // store after the request completes.
        final UserInfoApiStore userInfoApiStore = new UserInfoApiStore();
        userInfoApiStore.setListener(new DefaultStoreListener() {
            @Override
            public void onDefaultSuccess(Store store) {
                mPresenter.fillUser(userInfoApiStore.getUser());
            }

            @Override
            public void onDefaultFail(ErrorMessage error, Store store) {
                // The tag string tells the presenter which operation failed; the third argument is
                // always null here.
                mPresenter.onFail(error, "info", null);
            }
        }).request();
    }

    public void logout() {
        new LogoutApiStore().setListener(new DefaultStoreListener() {
            @Override
            protected void onDefaultFail(ErrorMessage error, Store store) {
                mPresenter.onFail(error, "logout", null);
            }

            @Override
            protected void onDefaultSuccess(Store store) {
                mPresenter.onLogout();
            }
        }).request();
    }

    /**
     * Static, so a job started from one controller instance also blocks calls made through another
     * instance.
     */
    private static boolean isComputingSize = false;
    public void computeCacheSize() {
        // AsyncTask.execute must be called on the main thread and onPostExecute runs there too, so
        // this flag is only read and written on that thread.
        if (isComputingSize) {
            return;
        }
        isComputingSize = true;
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                // Runs off the main thread; the byte total is boxed into a Long and handed to
                // onPostExecute.
                return FileUtil.getSize(new File(Constants.CACHE_FOLDER));
            }

            @Override
            protected void onPostExecute(Long value) {
                mPresenter.onCacheSize(FileUtil.formatSize(value));
                // Cleared only after the presenter has been told, so a new computeCacheSize call
                // made from inside onCacheSize still returns early.
                isComputingSize = false;
            }
        }.execute();
    }

    private static boolean isClearingCache = false;
    public void clearCache() {
        if (isClearingCache) {
            return;
        }

        isClearingCache = true;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The folder is deleted and then recreated empty, so later cache writes find the
                // directory in place.
                FileUtil.remove(new File(Constants.CACHE_FOLDER));
                new File(Constants.CACHE_FOLDER).mkdirs();

                return null;
            }

            @Override
            protected void onPostExecute(Void value) {
                mPresenter.onClearCache();
                // Reset after onClearCache returns, matching the order used in computeCacheSize.
                isClearingCache = false;
            }
        }.execute();
    }
}
