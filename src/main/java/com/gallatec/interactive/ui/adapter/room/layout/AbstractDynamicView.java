/*
 * Keeps a fixed pool of video views and one camera preview in step with the room's layout
 * participant list. Login, logout and privilege changes call the RefreshHandler, which calls back
 * into adjustSuggestedLayout through onLayoutRefreshListener. That method finds the local user,
 * binds the camera preview to them, and spreads the remaining users over the pooled video views.
 * It then sends add, reset and remove requests back through the handler. Each view's user id and
 * order, stored through the Reference interface, are the state that the next reconciliation reads
 * back. A preview-size broadcast receiver is registered at construction and unregistered on
 * ON_DESTROY.
 */
package com.gallatec.interactive.ui.adapter.room.layout;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatec.interactive.R;
import com.gallatec.interactive.lifecycle.room.AbstractBoardroomObserver;
import com.gallatec.interactive.lifecycle.room.BoardroomSubject;
import com.gallatec.interactive.lifecycle.room.CameraFacingListener;
import com.gallatec.interactive.lifecycle.room.OnLogoutListener;
import com.gallatec.interactive.ui.adapter.room.PacketHandlerProcessor;
import com.gallatec.interactive.ui.adapter.room.layout.handler.CameraSend;
import com.gallatec.interactive.ui.adapter.room.options.OnCameraSwitchListener;
import com.gallatec.interactive.ui.view.CameraView;
import com.gallatec.interactive.ui.view.Reference;
import com.gallatec.interactive.ui.view.VideoView;
import com.gallatec.interactive.ui.widget.layout.LayoutViewInView;
import com.gallatec.meeting.authz.UserInfo;
import com.gallatec.meeting.en.PersonnelImpl;
import com.gallatec.meeting.interactive.Personnel;
import com.gallatec.meeting.interactive.Privilege;
import com.gallatec.meeting.interactive.UserStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.bramenix.design.cameraview.Size;

abstract class AbstractDynamicView extends AbstractBoardroomObserver
        implements OnRefreshListener, LayoutSupportListener, OnCameraSwitchListener, CameraFacingListener, LifecycleObserver, OnLogoutListener {

    /**
     * Records a reused video view, the participant it now shows and the user id it showed before,
     * so the reset step can be told which stream to replace.
     */
    private static class ViewBundle {
        protected VideoView videoView;
        protected Personnel personnel;
        protected Integer reference;

        public ViewBundle() {
        }

        public ViewBundle(VideoView videoView, Personnel personnel, Integer reference) {
            this.videoView = videoView;
            this.personnel = personnel;
            this.reference = reference;
        }
    }

    /**
     * Size of the video view pool; at most this many other participants get a video view at once.
     */
    protected static final int MAX_SUPPORT_SIZE = 4;

    private List<VideoView> videoViews;

    private CameraView cameraView;

    protected final Context context;
    protected final BoardroomSubject subject;
    private CameraSend mCameraSend;
    private RefreshHandler handler;

    private ImageView imageView;

    public AbstractDynamicView(@NonNull Context context, @NonNull BoardroomSubject subject, @NonNull PacketHandlerProcessor packetHandlerProcessor) {
        this.context = context;
        this.subject = subject;
        this.videoViews = new Vector<>();
        // onLayoutRefreshListener is a field initializer, so it is already set when the
        // constructor body passes it to the handler here.
        this.handler = new RefreshHandler(this, onLayoutRefreshListener);
        this.imageView = inflateImageView();
        initialize(packetHandlerProcessor);
    }

    /**
     * Passes the current camera view with no participant to onAddCameraView.
     */
    public void OnAddCameraView() {

        onAddCameraView(cameraView, null);
    }

    private void initialize(@NonNull PacketHandlerProcessor packetHandlerProcessor) {
        // Every pooled view starts hidden and unbound; adjustVideoView shows one only when it
        // assigns that view a participant.
        for (int i = 0; i < getMaxSupportSize(); i++) {
            VideoView view = inflateVideoView();
            view.setVisibility(View.GONE);
            videoViews.add(view);
        }
        cameraView = inflateCameraView();
        cameraView.setVisibility(View.GONE);

        // This registration must be balanced by onDestroy, which unregisters the same receiver
        // instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.camera.preview.size.changed");
        context.registerReceiver(cameraPreviewSizeChangedReceiver, filter);
    }

    @Override
    public int getMaxSupportSize() {
        return MAX_SUPPORT_SIZE;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        context.unregisterReceiver(cameraPreviewSizeChangedReceiver);
    }

    @Override
    public void onLogout() {
        // The camera view is removed first; then each video view that is not GONE is removed under
        // its current user id. The try/catch is per view, so a failure on one view does not stop
        // the loop for the rest.
        onRemoveCameraView(cameraView);
        for (int i = 0; i < videoViews.size(); i++) {
            try {
                VideoView view = videoViews.get(i);
                if (view.getVisibility() != View.GONE) {
                    onRemoveVideoView(view, view.getReference());
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onUserLogin(@NonNull Personnel personnel) {
        super.onUserLogin(personnel);
        // Each membership change goes through handler.onRefresh, which leads back to
        // adjustSuggestedLayout through onLayoutRefreshListener.
        handler.onRefresh();
    }

    @Override
    public void onUserLogout(int order, @Nullable Personnel personnel) {
        super.onUserLogout(order, personnel);
        handler.onRefresh();
    }

    @Override
    public void onPrivilegeChanged(int userId, @Nullable Privilege oldPrivilege, @NonNull Privilege privilege) {
        super.onPrivilegeChanged(userId, oldPrivilege, privilege);
        handler.onRefresh();
    }

    @Override
    public void onStatusChanged(int userId, @Nullable UserStatus oldStatus, @NonNull UserStatus status) {
        // Status changes do not trigger a layout refresh, unlike login, logout and privilege
        // changes.
        super.onStatusChanged(userId, oldStatus, status);
    }

    @Override
    public void onSwitch() {
        if (cameraView != null && cameraView.getVisibility() == View.VISIBLE) {
            int currentFacing = cameraView.getFacing();
            // Toggles between the two facings, but only while the preview is visible; a hidden
            // preview keeps its facing.
            int switchFacing = (currentFacing == CameraView.FACING_BACK) ? CameraView.FACING_FRONT : CameraView.FACING_BACK;
            cameraView.setFacing(switchFacing);
        }
    }

    @Override
    public int getFacing() {
        // Reports front-facing when no camera view exists.
        return cameraView == null ? CameraView.FACING_FRONT : cameraView.getFacing();
    }

    @Override
    public Size getPreviewSize() {
        return cameraView == null ? null : cameraView.getPreviewSize();
    }

    protected CameraView inflateCameraView() {
        // Inflated with a null parent, so the view is detached until the handler places it in a
        // layout.
        return (CameraView) LayoutInflater.from(context).inflate(R.layout.view_meeting_room_camera_view, null, false);
    }

    protected VideoView inflateVideoView() {
        return (VideoView) LayoutInflater.from(context).inflate(R.layout.view_meeting_room_video_view, null, false);
    }

    protected TextView inflateTitle() {
        return (TextView) LayoutInflater.from(context).inflate(R.layout.view_meeting_room_preview_title, null, false);
    }

    protected ImageView inflateImageView() {
        return (ImageView) LayoutInflater.from(context).inflate(R.layout.view_meeting_room_preview_image_view, null, false);
    }

    /**
     * Only views implementing Reference are bound. A null userInfo clears the reference, and a
     * null order becomes 0.
     */
    private void attachView(@NonNull View view, @Nullable UserInfo userInfo, Integer order) {
        if (view instanceof Reference) {
            Reference videoView = (Reference) view;
            videoView.setReference(userInfo == null ? null : Integer.valueOf(userInfo.getId()));
            videoView.setOrder(order == null ? 0 : order);
        }
    }

    @NonNull
    private Map<Integer, Personnel> getLayoutPersonnelMapping(@NonNull List<Personnel> personnels) {
        Map<Integer, Personnel> personnelMapping = new HashMap<>();
        for (int i = 0; i < personnels.size(); i++) {
            Personnel personnel = personnels.get(i);
            if (personnel != null) {
                UserInfo userInfo = personnel.getUserInfo();
                if (userInfo != null) {
                    personnelMapping.put(userInfo.getId(), personnel);
                }
            }
        }
        return personnelMapping;
    }

    /**
     * Maps each participant to its index in the full list and leaves out the local user's index.
     * For example, [A, Me, B] with skip 1 gives {A:0, B:2}.
     */
    private Map<Personnel, Integer> getLayoutPersonnelMapping(@NonNull List<Personnel> personnels, int skip) {
        Map<Personnel, Integer> userInfoMapping = new HashMap<>();
        for (int i = 0; i < personnels.size(); i++) {
            Personnel personnel = personnels.get(i);
            if (personnel != null) {
                UserInfo info = personnel.getUserInfo();
                if (info != null) {
                    if (i != skip) {
                        userInfoMapping.put(personnel, i);
                    }
                }
            }
        }
        return userInfoMapping;
    }

    private OnLayoutRefreshListener onLayoutRefreshListener = new OnLayoutRefreshListener() {
        @Override
        public void onRefresh() {
            adjustSuggestedLayout();
        }
    };

    /**
     * An empty list removes the camera preview. A non-empty list locates the first entry that is
     * the login user and uses that index as the skip position, or -1 if absent. NotSpokesMan gets
     * the participant count in both branches.
     */
    protected void adjustSuggestedLayout() {
        List<Personnel> personnels = PersonnelLayoutUtil.getLayoutPersonnel(subject, this);
        if (personnels.size() != 0) {
            int skip = -1;
            NotSpokesMan(personnels.size());
            for (int i = 0; i < personnels.size(); i++) {
                Personnel p = personnels.get(i);
                if (p != null && subject.isLoginUser(p.getUserInfo())) {
                    skip = i;
                    break;
                }
            }

            Personnel mine = null;
            if (skip != -1) {
                mine = personnels.get(skip);
                // selfInfo is set only once, from the first refresh that finds the login user;
                // later refreshes do not overwrite it.
                if (PersonnelImpl.selfInfo == null) {
                    PersonnelImpl.selfInfo = mine.getUserInfo();
                }

            }

            // Video views are adjusted before the camera view, and both receive the same skip
            // index, so the preview's order matches the local user's position in the list.
            adjustVideoView(personnels, skip);
            adjustCameraView(mine, skip);
        } else {
            removeCameraView(cameraView);
            NotSpokesMan(personnels.size());
        }
    }

    protected void onCameraGranted() {
        cameraView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the preview through the handler when its size changes, but only while the preview is
     * visible.
     */
    private BroadcastReceiver cameraPreviewSizeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("action.camera.preview.size.changed".equalsIgnoreCase(action)) {
                if (cameraView.getVisibility() == View.VISIBLE) {
                    handler.onResetCameraView(cameraView);
                }
            }
        }
    };

    /**
     * Without a local user, the preview loses its binding and is hidden. Otherwise it is bound
     * with the local user's list index as its order, and LayoutViewInView.type is set to IN before
     * the handler adds it.
     */
    private void adjustCameraView(@Nullable Personnel personnel, int skip) {
        if (personnel == null) {
            attachView(cameraView, null, null);
            cameraView.setVisibility(View.GONE);
        } else {
            attachView(cameraView, personnel.getUserInfo(), skip);
            LayoutViewInView.type = LayoutViewInView.ViewType.IN;
            addCameraView(cameraView, personnel);
        }
    }

    // Keeps views already bound to a listed user, hands free views to the remaining users and hides the rest.
    private void adjustVideoView(@NonNull List<Personnel> personnels, int skip) {

        // A working copy, so removals do not disturb personnels, which indexOf below still relies
        // on for positions.
        List<Personnel> copies = new LinkedList<>(personnels);

        Map<Integer, Personnel> personnelMapping = getLayoutPersonnelMapping(personnels);
        Map<Personnel, Integer> userInfoMapping = getLayoutPersonnelMapping(personnels, skip);

        // A skip of -1 (no local user) leaves the copy whole.
        if (skip >= 0 && skip < copies.size()) {
            copies.remove(skip);
        }

        List<VideoView> cached = new ArrayList<>();
        List<VideoView> intact = new ArrayList<>();

        // Views still bound to a listed user keep that user and get a refreshed order, and that
        // user leaves copies. Unbound views, and views bound to users no longer listed, become
        // candidates for reuse.
        for (int i = 0; i < videoViews.size(); i++) {
            VideoView videoView = videoViews.get(i);
            Integer userId = videoView.getReference();
            if (userId == null) {
                intact.add(videoView);
            } else {
                Personnel personnel = personnelMapping.get(userId);
                if (personnel != null) {
                    // The order is the position in the full list with the local user included, the
                    // same scale that userInfoMapping uses below.
                    int order = personnels.indexOf(personnel);

                    copies.remove(personnel);
                    attachView(videoView, personnel.getUserInfo(), order);
                    cached.add(videoView);
                } else {
                    intact.add(videoView);
                }
            }
        }

        // Ranks views that still hold a stale reference ahead of unbound ones, so stale views are
        // reassigned first.
        Collections.sort(intact, new Comparator<VideoView>() {
            @Override
            public int compare(VideoView o1, VideoView o2) {
                if (o1 == null || o1.getReference() == null) {
                    return 1;
                }
                if (o2 == null || o2.getReference() == null) {
                    return -1;
                }
                return 0;
            }
        });

        List<VideoView> ignored = new ArrayList<>();
        List<ViewBundle> queue = new ArrayList<>();

        // Starts as every candidate; views that receive a participant are taken out, and whatever
        // remains is hidden at the end.
        List<VideoView> recycle = new ArrayList<>(intact);

        // Pairs leftover participants with candidates in order; extra participants beyond the free
        // views get no view. Example: [A(1), Me(2), B(3)] with a view still on 3 and another stale
        // on 9 sends the stale view to A with previous id 9.
        for (int i = 0; i < copies.size() && i < intact.size(); i++) {
            Personnel personnel = copies.get(i);
            VideoView videoView = intact.get(i);

            recycle.remove(videoView);
            Integer previous = videoView.getReference();

            // A view that was unbound, or already on this user, goes to the plain add path; a view
            // switching from another user goes to the reset path with its old id.
            if (previous == null || previous.intValue() == personnel.getUserInfo().getId()) {
                attachView(videoView, personnel.getUserInfo(), userInfoMapping.get(personnel));
                ignored.add(videoView);
            } else {
                attachView(videoView, personnel.getUserInfo(), userInfoMapping.get(personnel));
                queue.add(new ViewBundle(videoView, personnel, previous));
            }
        }

        for (int i = 0; i < ignored.size(); i++) {
            VideoView videoView = ignored.get(i);
            // Already-visible views are skipped, so a refresh does not add the same view twice.
            if (videoView.getVisibility() != View.VISIBLE) {
                Integer reference = videoView.getReference();
                if (reference != null && personnelMapping.containsKey(reference)) {
                    videoView.setVisibility(View.VISIBLE);
                    addVideoView(videoView, personnelMapping.get(reference));
                }
            }
        }

        for (int i = 0; i < queue.size(); i++) {
            ViewBundle bundle = queue.get(i);
            VideoView videoView = bundle.videoView;
            Integer reference = videoView.getReference();
            if (reference != null && personnelMapping.containsKey(reference)) {
                videoView.setVisibility(View.VISIBLE);
                // The old user id is passed so the handler can swap the stream on a view that is
                // already placed.
                resetVideoView(videoView, personnelMapping.get(reference), bundle.reference);
            }
        }

        for (int i = 0; i < recycle.size(); i++) {
            VideoView videoView = recycle.get(i);
            // The user id is read before attachView clears it, so removeVideoView still learns
            // which user's view it drops.
            if (videoView.getVisibility() == View.GONE) {
                attachView(videoView, null, null);
            } else {
                videoView.setVisibility(View.GONE);
                removeVideoView(videoView, videoView.getReference());
                attachView(videoView, null, null);
            }
        }
    }

    /**
     * Creates a camera view if none exists, then starts it when mCameraSend is Start and stops it
     * otherwise.
     */
    private void KeepCameraSend(CameraSend sendType) {
        if (cameraView == null) {
            cameraView = new CameraView(context);
        }
        if (mCameraSend == CameraSend.Start) {
            cameraView.start();
        } else {
            cameraView.stop();
        }
    }

    /**
     * These wrappers forward each layout change to the RefreshHandler.
     */
    private void addCameraView(@NonNull CameraView cameraView, @NonNull Personnel personnel) {
        handler.onAddCameraView(cameraView, personnel);
    }

    private void removeCameraView(@NonNull CameraView cameraView) {
        handler.onRemoveCameraView(cameraView);
    }

    private void addVideoView(@NonNull VideoView videoView, @NonNull Personnel personnel) {
        handler.onAddVideoView(videoView, personnel);
    }

    private void resetVideoView(@NonNull VideoView videoView, @NonNull Personnel personnel, @Nullable Integer previous) {
        handler.onResetVideoView(videoView, personnel, previous);
    }

    private void removeVideoView(@NonNull VideoView videoView, @Nullable Integer userId) {
        handler.onRemoveVideoView(videoView, userId);
    }

    /**
     * Passes the participant count together with the placeholder image view inflated at
     * construction.
     */
    private void NotSpokesMan(int personnelCount) {
        handler.onNotSpokesMan(personnelCount,imageView);
    }
}
