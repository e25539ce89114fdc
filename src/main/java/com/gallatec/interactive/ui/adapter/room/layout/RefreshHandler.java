/*
 * Moves layout change requests onto the thread of this Handler's Looper, which is that of the
 * constructing thread, and passes them to an OnRefreshListener in the order they were sent. Each
 * public method packs its arguments into a Message, using a ViewBundle when it needs more than the
 * view. handleMessage unpacks the message by its what code and calls the matching listener method.
 * Refresh requests are coalesced, so a burst reaches OnLayoutRefreshListener once, delayMillis
 * after the last call, and a null listener turns its events into no-ops.
 */
package com.gallatec.interactive.ui.adapter.room.layout;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.gallatec.interactive.ui.view.CameraView;
import com.gallatec.interactive.ui.view.VideoView;
import com.gallatec.meeting.interactive.Personnel;

class RefreshHandler extends Handler {

    /**
     * Each code pairs a sender below with its case in handleMessage; a new event needs both, under
     * a code no other event uses.
     */
    private static final int EVENT_REFRESH = 100;
    private static final int EVENT_CAMERA_ADD = 110;
    private static final int EVENT_CAMERA_RESET = 111;
    private static final int EVENT_CAMERA_REMOVE = 112;
    private static final int EVENT_VIDEO_ADD = 113;
    private static final int EVENT_VIDEO_RESET = 114;
    private static final int EVENT_VIDEO_REMOVE = 115;
    private static final int EVENT_NOT_SPOKESMAN = 116;

    /**
     * The default delay in milliseconds, used by the two-argument constructor.
     */
    private static final int REFRESH_DELAY_MILLIS = 200;

    private int delayMillis;
    private OnRefreshListener listener;
    private OnLayoutRefreshListener layoutRefreshListener;

    public RefreshHandler(@Nullable OnRefreshListener listener,
                          @Nullable OnLayoutRefreshListener layoutRefreshListener) {
        this(REFRESH_DELAY_MILLIS, listener, layoutRefreshListener);
    }

    public RefreshHandler(int delayMillis,
                          @Nullable OnRefreshListener listener,
                          @Nullable OnLayoutRefreshListener layoutRefreshListener) {
        this.delayMillis = delayMillis;
        this.listener = listener;
        this.layoutRefreshListener = layoutRefreshListener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Each case casts obj back to what its sender stored. Add and video reset or remove store
        // a ViewBundle, camera reset and remove store the bare CameraView, and the not-spokesman
        // event stores an ImageView with the count in arg1.
        switch (msg.what) {
            case EVENT_REFRESH: {
                if (layoutRefreshListener != null) {
                    layoutRefreshListener.onRefresh();
                }
                break;
            }
            case EVENT_CAMERA_ADD: {
                if (listener != null) {
                    listener.onAddCameraView((CameraView) ((ViewBundle) msg.obj).view,
                            ((ViewBundle) msg.obj).personnel);
                }
                break;
            }
            case EVENT_CAMERA_RESET: {
                if (listener != null) {
                    listener.onResetCameraView((CameraView) msg.obj);
                }
                break;
            }
            case EVENT_CAMERA_REMOVE: {
                if (listener != null) {
                    listener.onRemoveCameraView((CameraView) msg.obj);
                }
                break;
            }
            case EVENT_VIDEO_ADD: {
                if (listener != null) {
                    listener.onAddVideoView((VideoView) ((ViewBundle) msg.obj).view,
                            ((ViewBundle) msg.obj).personnel);
                }
                break;
            }
            case EVENT_VIDEO_RESET: {
                if (listener != null) {
                    listener.onResetVideoView((VideoView) ((ViewBundle) msg.obj).view,
                            ((ViewBundle) msg.obj).personnel, ((ViewBundle) msg.obj).reference);
                }
                break;
            }
            case EVENT_VIDEO_REMOVE: {
                if (listener != null) {
                    listener.onRemoveVideoView((VideoView) ((ViewBundle) msg.obj).view,
                            ((ViewBundle) msg.obj).reference);
                }
                break;
            }

            case EVENT_NOT_SPOKESMAN: {
                if (listener != null) {
                    listener.onNotSpokesMan((ImageView) msg.obj, msg.arg1);
                }
                break;
            }
            
            default:
                break;
        }
    }

    public void onRefresh() {
        // Dropping the pending refresh first restarts the wait; calls at 0, 100 and 150 ms with
        // the 200 ms default give a single refresh at about 350 ms.
        removeMessages(EVENT_REFRESH);
        sendEmptyMessageDelayed(EVENT_REFRESH, delayMillis);
    }

    public void onAddCameraView(@NonNull CameraView cameraView, @NonNull Personnel personnel) {
        // The message comes from obtainMessage, so it is already aimed at this handler. It is
        // queued with no delay, so view events run in the order sent while a refresh still waits
        // out its delay.
        Message message = obtainMessage();
        message.what = EVENT_CAMERA_ADD;
        message.obj = new ViewBundle(cameraView, personnel);
        sendMessage(message);
    }

    public void onResetCameraView(@NonNull CameraView cameraView) {
        Message message = obtainMessage();
        message.what = EVENT_CAMERA_RESET;
        message.obj = cameraView;
        sendMessage(message);
    }

    public void onRemoveCameraView(@NonNull CameraView cameraView) {
        Message message = obtainMessage();
        message.what = EVENT_CAMERA_REMOVE;
        message.obj = cameraView;
        sendMessage(message);
    }

    public void onAddVideoView(@NonNull VideoView videoView, @NonNull Personnel personnel) {
        Message message = obtainMessage();
        message.what = EVENT_VIDEO_ADD;
        message.obj = new ViewBundle(videoView, personnel);
        sendMessage(message);
    }

    public void onResetVideoView(@NonNull VideoView videoView, @NonNull Personnel personnel,
                                 @Nullable Integer reference) {
        Message message = obtainMessage();
        message.what = EVENT_VIDEO_RESET;
        message.obj = new ViewBundle(videoView, personnel, reference);
        sendMessage(message);
    }

    public void onRemoveVideoView(@NonNull VideoView videoView, @Nullable Integer reference) {
        Message message = obtainMessage();
        message.what = EVENT_VIDEO_REMOVE;
        message.obj = new ViewBundle(videoView, reference);
        sendMessage(message);
    }

    /**
     * Takes its parameters as (num, imageView), the reverse of the listener's order, and carries
     * the count in arg1.
     */
    public void onNotSpokesMan(int num, ImageView imageView){
        Message message = obtainMessage();
        message.what = EVENT_NOT_SPOKESMAN;
        message.arg1 = num;
        message.obj = imageView;
        sendMessage(message);
    }

    /**
     * Carries a view with its personnel, its reference, or both; a value not given stays null, so
     * removes deliver a null personnel and adds a null reference.
     */
    private static class ViewBundle {

        protected View view;
        protected Personnel personnel;
        protected Integer reference;

        public ViewBundle(View view, Personnel personnel) {
            this(view, personnel, null);
        }

        public ViewBundle(View view, Integer reference) {
            this(view, null, reference);
        }

        public ViewBundle(View view, Personnel personnel, Integer reference) {
            this.view = view;
            this.personnel = personnel;
            this.reference = reference;
        }
    }
}
