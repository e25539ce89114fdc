/*
 * Builds the meeting-room option bar from a layout resource and wires its five buttons: hang-up,
 * camera switch, raise hands, participants and settings. It creates three show/hide controllers
 * (the bar itself, the participants panel and the settings panel) and gathers them in
 * showHideListeners. It registers with the root as its options listener. When the root calls
 * onOptionsSet, every controller that is a subject gets every observer attached, so showing any
 * one of them hides the other two. A combined ShowHideListener is also exposed through
 * getShowHideListener. onFocusChange adds a focus frame to a focused button and clears it when
 * focus leaves.
 */
package com.gallatec.interactive.ui.adapter.room.options;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.gallatec.interactive.R;
import com.gallatec.interactive.lifecycle.room.BoardroomSubject;
import com.gallatec.interactive.lifecycle.room.HardEncoderListener;
import com.gallatec.interactive.ui.widget.InteractiveLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 设置各按键事件：
 * 1. 取消、挂断；
 * 2. 切换摄像头；
 * 3. 申请发言/取消申请发言；
 * 4. 与会人员（点击后展示与会者列表）；
 * 5. 设置（点击后展示设置列表）；
 */
public class OptionsView implements InteractiveLayout.OnOptionsListener, Serializable, View.OnFocusChangeListener {

    private final InteractiveLayout root;
    private final HardEncoderListener hardEncoderListener;
    private final BoardroomSubject subject;
    private final OnHangUpListener hangUpListener;
    private final OnCameraSwitchListener cameraSwitchListener;
    private final Context context;

    private View optionsView;
    private View.OnClickListener participantsListener;
    private View.OnClickListener settingListener;
    private ShowHideListener showHideListener;
    /**
     * Holds the bar controller, then the participants controller, then the settings controller;
     * onOptionsSet walks them in this order.
     */
    private List<InteractiveLayout.ShowHideListener> showHideListeners;
    private RaiseHandsListener raiseHandsListener;
    /**
     * Holds the five buttons in click-wiring order; index 0 is the hang-up button.
     */
    private List<View> list;

    public OptionsView(@NonNull Context context,
                       @NonNull InteractiveLayout root,
                       @NonNull BoardroomSubject subject,
                       @Nullable OnHangUpListener hangUpListener,
                       @Nullable OnCameraSwitchListener cameraSwitchListener,
                       @NonNull HardEncoderListener hardEncoderListener) {
        this.context = context;
        this.root = root;
        this.subject = subject;

        this.hangUpListener = hangUpListener;
        this.cameraSwitchListener = cameraSwitchListener;
        this.hardEncoderListener = hardEncoderListener;

        // onOptionsSet reads showHideListeners, which initialize fills after this registration.
        this.root.setOnOptionsListener(this);

        initialize(context);
    }

    protected void initialize(@NonNull Context context) {
        // The bar must be inflated before bindData, because OptionsShowHideListener stores the
        // view it receives in a final field at construction.
        this.optionsView = makeOptionsView(context);
        bindData();
        if (this.optionsView != null) {
            bindListeners(this.optionsView);
        }
    }

    private View makeOptionsView(@NonNull Context context) {
        // Inflating with a null parent ignores the layout's root layout_ attributes;
        // OptionsShowHideListener supplies its own params when it adds the view.
        return LayoutInflater.from(context).inflate(R.layout.activity_meeting_room_option, null);
    }

    private void bindData() {
        this.showHideListener = new ShowHideListener();   // 全局显示与隐藏控制
        this.showHideListeners = new ArrayList<>();

        final OptionsShowHideListener optionsShowHideListener = new OptionsShowHideListener(this.root, this.subject, this.optionsView);  // 操作按钮显示与隐藏控制
        // Both panels get the same root, so each one docks inside the layout that also holds the
        // bar.
        final OptionsParticipantsClickListener participantsListener = new OptionsParticipantsClickListener(context, this.root, this.subject);
        final OptionsSettingClickListener mSettingListener = new OptionsSettingClickListener(context, this.root, this.hardEncoderListener);
        this.showHideListeners.add(optionsShowHideListener);
        this.showHideListeners.add(participantsListener);
        this.showHideListeners.add(mSettingListener);

        // The combined listener gets the same three instances that were put into
        // showHideListeners, so both paths act on shared state.
        this.showHideListener.setOptionsListener(optionsShowHideListener);
        this.showHideListener.setParticipantsListener(participantsListener);
        this.showHideListener.setSettingListener(mSettingListener);

        this.participantsListener = participantsListener;
        this.settingListener = mSettingListener;
        // The bar controller also answers isRaiseHands, reading the login user's status from the
        // subject.
        this.raiseHandsListener = optionsShowHideListener;
    }

    private void bindListeners(@NonNull View optionsView) {
        // The list is filled only once, while the click listeners below are replaced each time
        // this runs.
        if (list == null) {
            list = new ArrayList<>();
            list.add(optionsView.findViewById(R.id.tv_meeting_room_options_hangup));
            list.add(optionsView.findViewById(R.id.tv_meeting_room_options_switch_camera));
            list.add(optionsView.findViewById(R.id.tv_meeting_room_options_raise_hands));
            list.add(optionsView.findViewById(R.id.tv_meeting_room_options_participants));
            list.add(optionsView.findViewById(R.id.tv_meeting_room_options_setting));
        }
        // Each button gets a new click handler wrapping the callback given to the constructor;
        // null callbacks are passed through as they are.
        optionsView.findViewById(R.id.tv_meeting_room_options_hangup)
                .setOnClickListener(new HangUpClickListener(this.hangUpListener));
        optionsView.findViewById(R.id.tv_meeting_room_options_switch_camera)
                .setOnClickListener(new CameraSwitchClickListener(cameraSwitchListener));
        optionsView.findViewById(R.id.tv_meeting_room_options_raise_hands)
                .setOnClickListener(new RaiseHandsClickListener(this.subject, this.raiseHandsListener));
        // Participants and settings use their controllers directly, so a click calls their show().
        optionsView.findViewById(R.id.tv_meeting_room_options_participants).setOnClickListener(this.participantsListener);
        optionsView.findViewById(R.id.tv_meeting_room_options_setting).setOnClickListener(this.settingListener);

        if ("kinghoo".equals("androidTV")) {
            for (View view : list) {
                view.setOnFocusChangeListener(this);
            }
        }
    }

    /**
     * Makes all five buttons focusable, in touch mode as well, and focuses the hang-up button. It
     * needs list to be filled, which happens only if the bar was inflated.
     */
    public void setFocusView(int focusId) {
        for (View view : list) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        }
        list.get(0).requestFocus();
    }

    public View getOptionsView() {
        return optionsView;
    }

    /**
     * Returns the combined controller built in bindData, as the root layout's show/hide interface.
     */
    public InteractiveLayout.ShowHideListener getShowHideListener() {
        return showHideListener;
    }

    /**
     * Puts the object into each list whose interface it implements. Each of the three controllers
     * here is both a subject and an observer, so each goes into both lists.
     */
    private void toArrays(@NonNull List<ShowHideSubject> subjects, @NonNull List<ShowHideObserver> observers, @Nullable Object listener) {
        if (listener != null) {
            if (listener instanceof ShowHideSubject) {
                subjects.add((ShowHideSubject) listener);
            }
            if (listener instanceof ShowHideObserver) {
                observers.add((ShowHideObserver) listener);
            }
        }
    }

    /**
     * With three controllers, each subject receives the three-observer list and skips itself,
     * leaving two observers each. Calling this again adds no duplicates, because the observers are
     * kept in a set.
     */
    @Override
    public void onOptionsSet() {
        final List<ShowHideSubject> subjects = new ArrayList<>();
        final List<ShowHideObserver> observers = new ArrayList<>();
        for (int index = 0; index < this.showHideListeners.size(); index++) {
            InteractiveLayout.ShowHideListener listener = this.showHideListeners.get(index);
            toArrays(subjects, observers, listener);
        }

        ShowHideSubject showHideSubject;
        Iterator<ShowHideSubject> it = subjects.iterator();
        while (it.hasNext()) {
            showHideSubject = it.next();
            if (showHideSubject != null) {
                showHideSubject.attachShowHideObserver(observers);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            root.show(5000);
            v.setBackground(context.getResources().getDrawable(R.drawable.focus_frame_null));
        } else {
            v.setBackground(context.getResources().getDrawable(R.color.transparent));
        }
    }
}
