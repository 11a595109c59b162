/*
 * Main screen with four bottom tabs, each tied to a button, a fragment and a string tag. initView
 * builds the tab list, routes each button's click to switchTo through the Item stored as the
 * button's tag, and then clicks the home button to show the first tab. switchTo marks only the
 * matching button as selected and replaces the content container with that tab's fragment. A back
 * press exits only if it follows an earlier one within three seconds.
 */
package com.ralbelio.joker.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.ralbelio.joker.R;
import com.ralbelio.joker.ui.BaseActivity;
import com.ralbelio.joker.ui.feed.HomeFragment;
import com.ralbelio.joker.ui.feed.ImageFeedFragment;
import com.ralbelio.joker.ui.feed.TextFeedFragment;
import com.ralbelio.joker.ui.user.MeFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private FragmentManager mFragmentManager;

    private List<Item> mItems = new ArrayList<Item>();

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
     */
    private long mBackPressTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setSelfStat(true);

        initView();
    }

    public void onClick(View v) {
        switchTo(((Item)v.getTag()).tag);
    }

    @Override
    public void onBackPressed() {
        // Two presses under 3000 ms apart finish the activity. For example, presses at t and
        // t+2500 exit, while a press at t+3500 only resets the timer and shows the toast again.
        long current = new Date().getTime();
        if (current - mBackPressTime < 3000) {
            finish();
        } else {
            mBackPressTime = current;
            Toast.makeText(this, "再次点击返回按键退出应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An unknown tag deselects every button and opens no fragment.
     */
    public void switchTo(String tag) {
        Item targetItem = null;
        for (Item item : mItems) {
            if (item.tag.equals(tag)) {
                targetItem = item;
                item.view.setSelected(true);
            } else {
                item.view.setSelected(false);
            }
        }
        if (targetItem != null) {
            openFragment(targetItem.fragment, targetItem.tag);
        }
    }

    private void initView() {
        mFragmentManager = getSupportFragmentManager();

        mItems.add(new Item(new HomeFragment(), R.id.btn_home, "home"));
        mItems.add(new Item(new ImageFeedFragment(), R.id.btn_image, "image"));
        mItems.add(new Item(new TextFeedFragment(), R.id.btn_text, "text"));
        mItems.add(new Item(new MeFragment(), R.id.btn_me, "me"));

        // Each button's tag holds its Item, which onClick reads to get the tab's string tag.
        for (Item item : mItems) {
            item.view = findViewById(item.btnId);
            item.view.setTag(item);
            item.view.setOnClickListener(this);
        }

        // This must come after the loop so the listener is already set; the click selects home and
        // opens its fragment.
        findViewById(R.id.btn_home).callOnClick();
    }

    /**
     * Each switch replaces whatever fragment is in the container and records the transaction on
     * the back stack.
     */
    private void openFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.txt_content, fragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private class Item {
        public Fragment fragment = null;
        public int btnId = 0;
        public String tag = "";
        public View view = null;

        public Item(Fragment fragment, int btnId, String tag) {
            this.fragment = fragment;
            this.btnId = btnId;
            this.tag = tag;
        }
    }
}
