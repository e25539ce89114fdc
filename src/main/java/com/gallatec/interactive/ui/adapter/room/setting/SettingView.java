/*
 * Inflates the meeting-room settings layout and fills its ViewPager with setting pages, here a
 * single SystemFragment that is given the HardEncoderListener. Show and hide calls from outside
 * are forwarded to each page that itself implements ShowHideObserver. The pager gets pages only
 * when the context is a FragmentActivity, because the adapter needs its support FragmentManager.
 */
package com.gallatec.interactive.ui.adapter.room.setting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.gallatec.interactive.R;
import com.gallatec.interactive.lifecycle.room.HardEncoderListener;
import com.gallatec.interactive.ui.adapter.room.options.ShowHideObserver;

import java.util.ArrayList;
import java.util.List;

import org.bramenix.core.utils.ContextUtil;

public class SettingView implements ShowHideObserver {

    private View settingView;
    private final HardEncoderListener listener;
    private ViewPager viewPager;
    private List<ShowHideObserver> observers;

    public SettingView(@NonNull Context context, @NonNull HardEncoderListener listener){
        this.listener = listener;

        // The view must exist before initialize, which looks up the pager inside it, and observers
        // must be created before initialize adds pages to it.
        this.settingView = this.makeSettingView(context);
        this.observers = new ArrayList<>();
        this.initialize(context);
    }

    private View makeSettingView(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against the root view for layout parameters but not attached, so the view stays
        // detached until something adds it to a parent.
        return inflater.inflate(R.layout.activity_meeting_room_setting, ContextUtil.findRootView(context), false);
    }

    private void initialize(@NonNull Context context) {
        initViews(context);
        initListener(context);
    }

    private void initViews(@NonNull Context context) {

        viewPager = settingView.findViewById(R.id.vp_meeting_room_setting_viewpager);
        
    }

    private void initListener(@NonNull Context context) {
        // With any other context the pager gets no adapter and no page receives show or hide.
        if (context instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();

            List<Fragments> fragments = new ArrayList<>();
            fragments.add(new SystemFragment(context, listener));

            // Pages that react to show/hide get forwarded those events
            for (int i = 0; i < fragments.size(); i++) {
                Fragments fm = fragments.get(i);
                // Only pages implementing ShowHideObserver are registered, so show and hide skip
                // every other page.
                if (fm instanceof ShowHideObserver) {
                    this.observers.add((ShowHideObserver) fm);
                }
            }

            SettingAdapter adapter = new SettingAdapter(fragmentManager);
            adapter.setFragments(fragments);
            viewPager.setAdapter(adapter);
        }
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        if (null != settingView) {
            settingView.setOnTouchListener(listener);
        }
    }

    public View getView() {
        return settingView;
    }

    @Override
    public void show() {
        // Observers are told in the order their pages were added to the pager list.
        for (ShowHideObserver observer : this.observers) {
            if (null != observer) {
                observer.show();
            }
        }
    }

    @Override
    public void hide() {
        for (ShowHideObserver observer : this.observers) {
            if (null != observer) {
                observer.hide();
            }
        }
    }
}
