/*
 * Builds the profile tab: avatar and nickname, plus rows that open other screens, clear the cache
 * or log out. MeController does the work and reports back through fillUser, onCacheSize,
 * onClearCache, onLogout and onFail. User info and cache size are requested each time the view is
 * created.
 */
package com.ralbelio.joker.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.joker.JokerApplication;
import com.ralbelio.joker.R;
import com.ralbelio.joker.controller.MeController;
import com.ralbelio.joker.data.ErrorMessage;
import com.ralbelio.joker.model.User;
import com.ralbelio.joker.ui.common.AboutActivity;
import com.ralbelio.joker.ui.common.ForceUpgradeActivity;
import com.ralbelio.joker.ui.component.HeadBar;
import com.ralbelio.joker.ui.feed.LikedFeedActivity;
import com.ralbelio.joker.ui.main.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MeFragment extends Fragment implements IMePresenter {
    /**
     * Built with this fragment before any view exists, so callbacks that touch mHead, mName or the
     * cache label rely on onCreateView having run.
     */
    private MeController mController = new MeController(this);

    private ImageView mHead;
    private TextView mName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_me, container, false);
        HeadBar headbar = new HeadBar(root.findViewById(R.id.header));
        headbar.setTitle("我");
        headbar.showBackButton(false);

        // Kept as fields because fillUser fills them later, when the controller answers.
        mHead = (ImageView) root.findViewById(R.id.img_head);
        mName = (TextView) root.findViewById(R.id.txt_name);

        root.findViewById(R.id.layout_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), LikedFeedActivity.class));
            }
        });
        root.findViewById(R.id.layout_sns_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SnsAccountsActivity.class));
            }
        });
        root.findViewById(R.id.layout_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.clearCache();
            }
        });
        root.findViewById(R.id.layout_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ForceUpgradeActivity.class));
            }
        });
        root.findViewById(R.id.layout_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AboutActivity.class));
            }
        });
        root.findViewById(R.id.layout_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.logout();
            }
        });

        // Both requests come after mHead and mName are assigned, so fillUser can use them whenever
        // it is called.
        mController.info();
        mController.computeCacheSize();
        return root;
    }

    @Override
    public void fillUser(User user) {
        // ImageLoader loads the avatar into mHead asynchronously, so the image may appear after
        // the nickname.
        ImageLoader.getInstance().displayImage(user.getAvatar(), mHead);
        mName.setText(user.getNickname());
    }

    /**
     * Casts the host to MainActivity, so this fragment must be hosted there; switching to the home
     * tab is the visible result of logging out.
     */
    @Override
    public void onLogout() {
        ((MainActivity) getActivity()).switchTo("home");
    }

    @Override
    public void onCacheSize(String size) {
        // The size may arrive after the fragment has been detached; isAdded skips the label update
        // then.
        if (isAdded()) {
            ((TextView) getView().findViewById(R.id.txt_cache)).setText(size);
        }
    }

    @Override
    public void onClearCache() {
        if (isAdded()) {
            // The application context keeps the toast independent of the fragment's own context;
            // the label is set to 0KB rather than recomputed.
            Toast.makeText(JokerApplication.getApplication(), "清除完成", Toast.LENGTH_SHORT).show();
            ((TextView) getView().findViewById(R.id.txt_cache)).setText("0KB");
        }
    }

    @Override
    public void onFail(ErrorMessage error, String action, Object data) {
        // Shows the controller's message for any failed action; action and data are not used.
        Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
