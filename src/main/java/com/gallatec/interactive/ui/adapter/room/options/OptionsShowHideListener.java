/*
 * Controls the bar of option buttons and keeps its raise-hands label in step with the logged-in
 * user's status. show() adds the bar across the root's width at its own height, hides the other
 * attached panels and refreshes the label by scanning the personnel map. hide() removes the bar
 * again. A boardroom observer registered in the constructor refreshes the label when the logged-in
 * user's status changes, and that update is posted to the Android main thread. Touching the bar
 * calls root.show with 0 on press and 5000 on release.
 */
package com.gallatec.interactive.ui.adapter.room.options;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatec.interactive.R;
import com.gallatec.interactive.lifecycle.room.AbstractBoardroomObserver;
import com.gallatec.interactive.lifecycle.room.BoardroomObserver;
import com.gallatec.interactive.lifecycle.room.BoardroomSubject;
import com.gallatec.interactive.ui.widget.InteractiveLayout;
import com.gallatec.meeting.interactive.Personnel;
import com.gallatec.meeting.interactive.UserStatus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 控制操作按钮的显示与隐藏
 */
public class OptionsShowHideListener extends AbstractShowHideSubject implements ShowHideObserver, RaiseHandsListener {

    private final BoardroomSubject subject;
    private final InteractiveLayout root;
    private final View optionsView;

    private boolean visible = false;

    /**
     * Looks up the changed user by id in the subject's personnel map. Changes for other users, or
     * for ids missing from the map, are ignored.
     */
    private BoardroomObserver raiseHandsObserver = new AbstractBoardroomObserver() {
        @Override
        public void onStatusChanged(int userId, @Nullable UserStatus oldStatus, @NonNull UserStatus newStatus) {
            final Personnel personnel = OptionsShowHideListener.this.subject.getPersonnelMap().get(userId);
            if ((personnel != null)) {
                if (OptionsShowHideListener.this.subject.isLoginUser(personnel.getUserInfo())) {
                    adjustRaiseHands(personnel);
                }
            }
        }
    };

    public OptionsShowHideListener(InteractiveLayout layout,
                                   @NonNull BoardroomSubject subject,
                                   @Nullable View optionsView) {
        this.root = layout;
        this.subject = subject;
        this.optionsView = optionsView;
        // Registered at construction, so status changes are followed even before the bar is first
        // shown.
        this.subject.attachBoardroomObserver(this.raiseHandsObserver);

        // With a null optionsView, no touch listener is set and isAvailable is false, so show and
        // hide do nothing.
        if (this.optionsView != null) {
            this.optionsView.setOnTouchListener(mOnTouchListener);
        }
    }

    /**
     * show and hide need both the root and the bar view.
     */
    private boolean isAvailable() {
        return this.root != null && this.optionsView != null;
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }


    @Override
    public void show() {
        if (isAvailable()) {
            if (this.optionsView.getParent() == null) {
                if (!this.visible) {
                    // Plain ViewGroup params: full width and wrapped height, with no gravity,
                    // unlike the side panels.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    this.root.addView(optionsView, params);
                }
                // Hides the attached side panels when the bar appears.
                super.show();
                this.visible = true;

                // 更新显示内容
                adjustRaiseHands();
            }
        }
    }

    @Override
    public void hide() {
        if (isAvailable()) {
            if (this.visible) {
                // Removes the bar only if it was added; visible is cleared either way.
                this.root.removeView(this.optionsView);
            }
            super.hide();
            this.visible = false;
        }
    }

    /**
     * isRaiseHands returns a boolean, so this resolves to the boolean overload and updates the
     * label right away on the calling thread.
     */
    private void adjustRaiseHands() {
        adjustRaiseHands(isRaiseHands());
    }

    /**
     * A null Personnel becomes a null status, which counts as not raised.
     */
    private void adjustRaiseHands(@Nullable Personnel personnel) {
        adjustRaiseHands(personnel == null ? null : personnel.getUserStatus());
    }

    /**
     * Emits status.isRaiseHands(), or false for a null status, and delivers it on the Android main
     * thread. The TextView is therefore changed on the UI thread whatever thread reported the
     * status change.
     */
    private void adjustRaiseHands(@Nullable final UserStatus status) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                emitter.onNext(status == null ? false : status.isRaiseHands());
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isRaise) throws Exception {
                        // Treats a null value as not raised before choosing the label.
                        isRaise = isRaise == null ? false : isRaise;
                        adjustRaiseHands(isRaise);
                    }
                });
    }

    /**
     * Changes nothing while the bar is hidden. A raised hand shows the cancel text; otherwise the
     * bar shows the raise-hands text.
     */
    private void adjustRaiseHands(boolean isRaise) {
        if (this.optionsView != null) {
            if (isVisible()) {
                final TextView tvRaiseHands = optionsView.findViewById(R.id.tv_meeting_room_options_raise_hands);
                tvRaiseHands.setText(isRaise ? R.string.meeting_room_cancel_raise_hands : R.string.meeting_room_raise_hands);
            }
        }
    }

    /**
     * Scans every personnel entry and takes the status of the entry that matches the login user;
     * if several match, the last one visited wins. For example, a map {7: another user, 12: login
     * user with a raised hand} gives true. It returns false when no entry matches or the status is
     * null.
     */
    @Override
    public boolean isRaiseHands() {
        boolean isRaise = false;
        Personnel personnel;
        final Map<Integer, Personnel> personnelMap = this.subject.getPersonnelMap();
        final Set<Map.Entry<Integer, Personnel>> entrySet = personnelMap.entrySet();
        for (Iterator<Map.Entry<Integer, Personnel>> it = entrySet.iterator(); it.hasNext(); ) {
            final Map.Entry<Integer, Personnel> entry = it.next();
            if (entry != null) {
                personnel = entry.getValue();
                if ((personnel != null)) {
                    if (this.subject.isLoginUser(personnel.getUserInfo())) {
                        final UserStatus userStatus = personnel.getUserStatus();
                        isRaise = userStatus == null ? false : userStatus.isRaiseHands();
                    }
                }
            }
        }

        return isRaise;
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Other actions, such as move or cancel, call nothing but are still consumed by the
            // return below.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    root.show(0);
                    break;
                case MotionEvent.ACTION_UP:
                    root.show(5000);
                    break;
            }
            return true;
        }
    };
}
