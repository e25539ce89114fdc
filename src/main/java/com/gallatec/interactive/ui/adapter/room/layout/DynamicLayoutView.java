/*
 * Places the local camera preview, remote video views and a placeholder image into a DynamicLayout
 * for a meeting room, and opens or closes the matching boardroom media. Adding the camera first
 * asks for camera permission, then clears older camera views and, when access is granted,
 * configures and starts the preview. Adding a remote video requests that user's video and then
 * audio, and registers the view's MediaDataSource with the PacketHandlerProcessor under the user's
 * id. Video reset and remove close the previous user's media and unregister and clear the data
 * source. Removing a view also takes it out of the LayoutViewInView singleton when the references
 * match, and every shown view carries a title TextView pinned at its bottom centre.
 */
package com.gallatec.interactive.ui.adapter.room.layout;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.interactive.R;
import com.gallatec.interactive.app.Constants;
import com.gallatec.interactive.lifecycle.room.AudioSessionSubject;
import com.gallatec.interactive.lifecycle.room.BoardroomSubject;
import com.gallatec.interactive.ui.adapter.room.PacketHandlerProcessor;
import com.gallatec.interactive.ui.adapter.room.layout.handler.DynamicStateListener;
import com.gallatec.interactive.ui.view.VideoView;
import com.gallatec.interactive.ui.widget.DynamicLayout;
import com.gallatec.interactive.ui.widget.layout.LayoutViewInView;
import com.gallatec.meeting.EntityResponseListener;
import com.gallatec.meeting.authz.UserInfo;
import com.gallatec.meeting.en.PersonnelImpl;
import com.gallatec.meeting.interactive.Boardroom;
import com.gallatec.meeting.interactive.Personnel;
import com.gallatec.meeting.player.MediaDataSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.bramenix.core.utils.Preference;
import org.bramenix.design.cameraview.CameraView;
import org.bramenix.design.cameraview.PreviewCallback;
import org.bramenix.design.cameraview.Size;
import org.bramenix.rxpermisson.RxPermissions;

/**
 * 会议室 - 动态视图布局
 */
public class DynamicLayoutView extends AbstractDynamicView {

    /**
     * Keeps one MediaDataSource per shown video, under its user id; add, reset and remove keep
     * these registrations in step with the views.
     */
    private final PacketHandlerProcessor processor;
    /**
     * Handles video and audio open and close requests, and looks up Personnel by reference number
     * when a view is reset or removed.
     */
    private final Boardroom boardroom;
    private final DynamicLayout layout;
    /**
     * Read for the encoder resolution on every camera add or reset, so a changed setting takes
     * effect on the next add or reset.
     */
    private final Preference preference;

    /**
     * May be null; the camera callback is attached only when present, while the preview callback
     * is passed to the camera view as it is.
     */
    private CameraView.Callback callback;
    private PreviewCallback previewCallback;
    /**
     * May be null, in which case video views are shown without registering an audio session
     * listener.
     */
    private AudioSessionSubject audioSession;

    public DynamicLayoutView(@NonNull Context context,
                             @NonNull DynamicLayout layout,
                             @NonNull Boardroom boardroom,
                             @NonNull BoardroomSubject subject,
                             @NonNull PacketHandlerProcessor processor,
                             @Nullable CameraView.Callback callback,
                             @Nullable PreviewCallback previewCallback,
                             @Nullable AudioSessionSubject audioSession) {
        super(context, subject, processor);
        this.preference = new Preference(context);
        this.layout = layout;
        this.boardroom = boardroom;
        this.processor = processor;
        this.callback = callback;
        this.previewCallback = previewCallback;
        this.audioSession = audioSession;

        this.layout.setDynamicListener(new DynamicStateListener(layout));
    }

    @Override
    public void onAddCameraView(@NonNull final com.gallatec.interactive.ui.view.CameraView cameraView,
                                @NonNull final Personnel personnel) {
        // The permission answer arrives asynchronously on the main thread, so the layout is
        // changed only after the user responds.
        final String[] permission = new String[]{Manifest.permission.CAMERA};
        new RxPermissions((Activity) context)
                .request(permission).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean accessed) throws Exception {
                                // A null result counts as denied.
                                boolean granted = accessed == null ? false : accessed;
                                onCameraGranted();
                                TextView title = cameraView.getTitle();
                                // Reuses the title already held by this view, so a TextView is
                                // inflated only the first time.
                                if (title == null) {
                                    title = inflateTitle();
                                }
                                // With no personnel and a known self record, the self name is
                                // shown. With no personnel and no self record, the integer stored
                                // under the user key is shown as text, with -1 passed as the
                                // fallback.
                                if (PersonnelImpl.selfInfo != null && personnel == null){
                                    title.setText(PersonnelImpl.selfInfo.getName());
                                }else {
                                    title.setText(personnel == null ? "" + new Preference(context).getInt("key.user.username", -1)
                                            : getPersonnelName(personnel));
                                }

                                // Walks backwards because removeView shifts later children down;
                                // going forward would skip the child after each removal. Every
                                // CameraView, this one included, is removed, so only the view
                                // added below remains.
                                int ChildCount =layout.getChildCount();
                                for (int i = ChildCount - 1; i >= 0; i--){
                                    if (layout.getChildAt(i) instanceof com.gallatec.interactive.ui.view.CameraView){
                                        // Visibility is restored before removal, so a view that
                                        // was hidden earlier comes back visible if it is added
                                        // again.
                                        layout.getChildAt(i).setVisibility(View.VISIBLE);
                                        layout.removeView(layout.getChildAt(i));
                                    }
                                }
                                cameraView.setTitle(title);
                                // Adds the title only if it has no parent yet, so re-adding the
                                // same view does not attach it twice.
                                attachTitleToView(title, cameraView);
                                // Without permission the view is still placed but never started,
                                // and a toast explains why.
                                if (!granted) {
                                    layout.addView(cameraView);
                                    Toast.makeText(context, R.string.toast_meeting_room_camera_permission_disabled, Toast.LENGTH_SHORT).show();
                                } else {
                                    if (callback != null) {
                                        cameraView.addCallback(callback);
                                    }
                                    // The stored integer selects a Resolution whose width and
                                    // height become the requested preview size. For example, a
                                    // resolution with width 640 and height 480 gives Size(640,
                                    // 480).
                                    Constants.Resolution resolution = Constants.Resolution.valueOf(
                                            preference.getInt("key.encoder.video.resolution"));
                                    cameraView.setPreviewCallback(previewCallback);
                                    cameraView.setDesiredPreviewSize(new Size(
                                            resolution.getWidth(), resolution.getHeight()));
                                    // Only a closed camera is started, so re-adding an open view
                                    // keeps its running preview.
                                    if (!cameraView.isCameraOpened()) {
                                        cameraView.start();
                                    }

                                    // Any view held by LayoutViewInView goes back into the main
                                    // layout before the camera is added. A VideoView there is
                                    // resumed after the move.
                                    if (LayoutViewInView.getInstance().getChildView() != null) {
                                        View view = LayoutViewInView.getInstance().getChildView();
                                        LayoutViewInView.getInstance().removeView(view);
                                        layout.addView(view);
                                        if (view instanceof VideoView){
                                            ((VideoView)view).resume();
                                        }
                                    }

                                    LayoutViewInView.type= LayoutViewInView.ViewType.IN;
                                    try {
                                        layout.addView(cameraView);
                                    }catch (Exception e){

                                    }

                                }
                            }
                        });
    }

    /**
     * Only the desired preview size is refreshed from the stored resolution; the camera is neither
     * stopped nor restarted here.
     */
    @Override
    public void onResetCameraView(@NonNull com.gallatec.interactive.ui.view.CameraView cameraView) {
        Constants.Resolution resolution = Constants.Resolution.valueOf(
                preference.getInt("key.encoder.video.resolution"));
        cameraView.setDesiredPreviewSize(new Size(
                resolution.getWidth(), resolution.getHeight()));
    }

    @Override
    public void onRemoveCameraView(@NonNull com.gallatec.interactive.ui.view.CameraView cameraView) {
        // The camera is stopped before the view leaves the layout. Its title is then taken out of
        // the view, while the view keeps its title reference for a later add.
        cameraView.stop();
        TextView textView = cameraView.getTitle();
        if (textView != null){
            try {
                cameraView.removeView(textView);
            }catch (Exception e){

            }
        }
        // If LayoutViewInView holds a view with the same reference as this camera, that view is
        // removed there as well. A CameraView is checked first; anything else is handled as a
        // VideoView.
        if (LayoutViewInView.getInstance().getChildView() != null) {
            if (LayoutViewInView.getInstance().getChildView() instanceof com.gallatec.interactive.ui.view.CameraView) {

                if (((com.gallatec.interactive.ui.view.CameraView) LayoutViewInView.getInstance().getChildView()).getReference() == cameraView.getReference()) {
                    LayoutViewInView.getInstance().removeView(LayoutViewInView.getInstance().getChildView());
                }
            } else {
                if (((VideoView) LayoutViewInView.getInstance().getChildView()).getReference() == cameraView.getReference()) {
                    LayoutViewInView.getInstance().removeView(LayoutViewInView.getInstance().getChildView());
                }
            }
        }
        layout.removeView(cameraView);
    }

    @Override
    public void onAddVideoView(@NonNull final VideoView videoView, @NonNull Personnel personnel) {
        // A personnel without user info is ignored entirely: no media is requested and no view is
        // added.
        UserInfo userInfo = personnel.getUserInfo();
        if (userInfo != null) {
            // Media is requested asynchronously, and the view is set up without waiting for the
            // reply.
            requestMedia(userInfo);

            // A data source already on the view is reused; otherwise a new one is created and set
            // on the view.
            MediaDataSource dataSource = (MediaDataSource) videoView.getDataSource();
            if (dataSource == null) {
                dataSource = new MediaDataSource();
            }
            videoView.setDataSource(dataSource);
            if (audioSession != null) {
                audioSession.addOnAudioSessionListener(videoView.getOnAudioSessionListener());
            }
            TextView title = videoView.getTitle();
            if (title == null) {
                title = inflateTitle();
            }
            title.setText(getPersonnelName(personnel));
            videoView.setTitle(title);
            attachTitleToView(title, videoView);
            // Registered under the user's id; reset and remove unregister it again by instance.
            processor.addPacketHandler(userInfo.getId(), dataSource);
            // As with the camera, LayoutViewInView's view goes back into the layout first, but
            // here it is not resumed.
            if (LayoutViewInView.getInstance().getChildView() != null) {
                View view = LayoutViewInView.getInstance().getChildView();
                LayoutViewInView.getInstance().removeView(LayoutViewInView.getInstance().getChildView());
                layout.addView(view);
            }

            LayoutViewInView.type= LayoutViewInView.ViewType.IN;

            // Using the child count as the index appends the video last; with 3 children it lands
            // at index 3.
            layout.addView(videoView, layout.getChildCount());
        }
    }

    @Override
    public void onResetVideoView(@NonNull VideoView videoView, @NonNull Personnel personnel,
                                 @Nullable Integer reference) {
        // Reuses the same view and data source for a different personnel. The media of the user
        // found by reference is closed and the new user's media is requested. The data source is
        // then unregistered, cleared and registered again under the new id.
        UserInfo userInfo = personnel.getUserInfo();
        if (userInfo != null) {
            UserInfo info = getReferenceUserInfo(reference);
            if (info != null) {
                closeMedia(info);
            }
            requestMedia(userInfo);
            MediaDataSource dataSource = (MediaDataSource) videoView.getDataSource();
            processor.removePacketHandler(dataSource);
            dataSource.clear();

            processor.addPacketHandler(userInfo.getId(), dataSource);
            if (audioSession != null) {
                audioSession.addOnAudioSessionListener(videoView.getOnAudioSessionListener());
            }
            TextView title = videoView.getTitle();
            // Only an existing title is renamed; unlike onAddVideoView, none is inflated here.
            if (title != null) {
                title.setText(getPersonnelName(personnel));
            }
        }
    }

    @Override
    public void onRemoveVideoView(@NonNull VideoView videoView, @Nullable Integer reference) {
        // Steps run in this order: close media, detach and clear the data source, stop and release
        // playback, drop the title, then remove the view from LayoutViewInView and the layout. An
        // exception at any step skips the remaining steps and is not passed on.
        try {
            UserInfo info = getReferenceUserInfo(reference);
            if (info != null) {
                closeMedia(info);
            }
            MediaDataSource dataSource = (MediaDataSource) videoView.getDataSource();
            processor.removePacketHandler(dataSource);
            dataSource.clear();

            videoView.stopPlayback();
            videoView.release(true);
            TextView textView = videoView.getTitle();
            if (textView != null){
                videoView.removeView(textView);
            }
            // Uses the same reference match as onRemoveCameraView.
            if (LayoutViewInView.getInstance().getChildView() != null) {
                if (LayoutViewInView.getInstance().getChildView() instanceof com.gallatec.interactive.ui.view.CameraView) {

                    if (((com.gallatec.interactive.ui.view.CameraView) LayoutViewInView.getInstance().getChildView()).getReference() == videoView.getReference()) {
                        LayoutViewInView.getInstance().removeView(LayoutViewInView.getInstance().getChildView());
                    }
                } else {
                    if (((VideoView) LayoutViewInView.getInstance().getChildView()).getReference() == videoView.getReference()) {
                        LayoutViewInView.getInstance().removeView(LayoutViewInView.getInstance().getChildView());
                    }
                }
            }
            layout.removeView(videoView);
        }catch (Exception e){

        }
    }
    @Override
    public void onNotSpokesMan(@NonNull ImageView imageView, @NonNull int num) {
        // A count of 0 adds the placeholder only when the layout is empty; any other count removes
        // it. For example, 0 with two views present leaves the layout as it is, and 2 removes the
        // image if it is shown.
        if (num == 0){
            if (layout.getChildCount() == 0){
                layout.addView(imageView);
            }
        }else {
            layout.removeView(imageView);
        }
    }


    /**
     * Returns null for a null reference or for one with no matching personnel, so callers skip
     * closing media.
     */
    private UserInfo getReferenceUserInfo(@Nullable Integer reference) {
        UserInfo info = null;
        if (reference != null) {
            Personnel personnel = boardroom.getPersonnel(reference);
            if (personnel != null) {
                info = personnel.getUserInfo();
            }
        }
        return info;
    }

    /**
     * Audio is requested once the video request replies, on success and failure alike, so a failed
     * video request still opens audio. The audio reply is not observed.
     */
    private void requestMedia(@NonNull final UserInfo userInfo) {
        boardroom.requestVideo(userInfo, new EntityResponseListener<Boolean>() {
            @Override
            public void onFailed(Exception e) {
                boardroom.requestAudio(userInfo, null);
            }

            @Override
            public void onSuccess(@Nullable Boolean entity) {
                boardroom.requestAudio(userInfo, null);
            }
        });
    }

    /**
     * Mirrors requestMedia: audio is closed after the video close replies, whatever its outcome.
     */
    private void closeMedia(@NonNull final UserInfo userInfo) {
        boardroom.closeVideo(userInfo, new EntityResponseListener<Boolean>() {
            @Override
            public void onFailed(Exception e) {
                boardroom.closeAudio(userInfo, null);
            }

            @Override
            public void onSuccess(@Nullable Boolean entity) {
                boardroom.closeAudio(userInfo, null);
            }
        });
    }

    /**
     * Never null: missing user info and an empty name both give "".
     */
    @NonNull
    private String getPersonnelName(@NonNull Personnel personnel) {
        UserInfo userInfo = personnel.getUserInfo();
        return userInfo == null ? "" : getPersonnelName(userInfo);
    }

    @NonNull
    private String getPersonnelName(@NonNull UserInfo userInfo) {
        return TextUtils.isEmpty(userInfo.getName()) ? "" : userInfo.getName();
    }

    /**
     * Only a title without a parent is attached. It keeps its earlier width and height if it had
     * layout params, otherwise it wraps its content, and it sits at the bottom centre.
     */
    private void attachTitleToView(@NonNull TextView title, @NonNull FrameLayout view) {
        if (title.getParent() == null) {
            ViewGroup.LayoutParams oldLayoutParams = title.getLayoutParams();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    oldLayoutParams != null ? oldLayoutParams.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    oldLayoutParams != null ? oldLayoutParams.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            view.addView(title, layoutParams);
        }
    }
}
