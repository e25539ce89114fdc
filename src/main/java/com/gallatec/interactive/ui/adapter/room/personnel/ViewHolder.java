/*
 * Holds one personnel row: the name, with a marker appended for the logged-in user, and microphone
 * and camera icons whose enabled state follows the person's status. Clicks and long clicks are
 * forwarded, together with the currently bound person, to callbacks that Builder injects after
 * construction. Builder also supplies the context that the marker text comes from. A holder made
 * with the bare constructor gets no context, so it never appends a marker.
 */
package com.gallatec.interactive.ui.adapter.room.personnel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatec.interactive.R;
import com.gallatec.meeting.authz.UserInfo;
import com.gallatec.meeting.interactive.Personnel;
import com.gallatec.meeting.interactive.UserStatus;

import org.bramenix.core.utils.ContextUtil;

/**
 * 在线人员 RecyclerView.ViewHolder
 *
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    // 姓名
    private TextView username;
    // 麦克风
    private ImageView audio;
    // 摄像头
    private ImageView video;

    /**
     * Marker text read from resources in setContext; while it is null or empty, getUsername
     * appends nothing.
     */
    private String owner;
    /**
     * 人员
     */
    private Personnel personnel;
    /**
     * 点击事件
     */
    private OnPersonnelClickListener onPersonnelClickListener;
    /**
     * 长按点击事件
     */
    private OnPersonnelLongClickListener onPersonnelLongClickListener;
    /**
     * 上下文对象
     */
    private Context context;

    /**
     * Field initializers, including the two view listeners, run before this body, so initialize
     * can register them even though they are declared further down.
     */
    public ViewHolder(View itemView) {
        super(itemView);
        this.initialize(itemView);
    }

    /**
     * 初始化
     *
     * @param view 布局对象
     */
    private void initialize(View view) {
        initViews(view);
        initListeners(view);
    }

    /**
     * 初始化视图对象
     *
     * @param view 布局对象
     */
    private void initViews(View view) {
        username = view.findViewById(R.id.tv_meeting_room_user_list_username);
        audio = view.findViewById(R.id.iv_meeting_room_user_list_audio);
        video = view.findViewById(R.id.iv_meeting_room_user_list_video);
    }

    /**
     * 初始化 Listener
     *
     * @param view 布局对象
     */
    private void initListeners(View view) {
        // The registered listeners read personnel and the callbacks at click time, so callbacks
        // set later by Builder still take effect.
        view.setOnClickListener(onClickListener);
        view.setOnLongClickListener(onLongClickListener);
    }

    protected void setContext(@NonNull Context context) {
        this.context = context;
        this.owner = context.getResources().getString(R.string.meeting_room_user_list_owner);
    }

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that come before the first bind, or with no callback set, are ignored.
            if (personnel != null && onPersonnelClickListener != null) onPersonnelClickListener.onClick(personnel);
        }
    };

    /**
     * 设置点击事件监听
     *
     * @param onPersonnelClickListener 点击事件监听
     */
    protected void setOnPersonnelClickListener(OnPersonnelClickListener onPersonnelClickListener) {
        this.onPersonnelClickListener = onPersonnelClickListener;
    }

    /**
     * 长按点击事件
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returns false, leaving the long click unconsumed, when nothing is bound or no
            // callback is set; otherwise the callback decides.
            return personnel != null && onPersonnelLongClickListener != null &&
                    onPersonnelLongClickListener.onLongClick(personnel);
        }
    };

    /**
     * 设置长按点击事件监听
     *
     * @param onPersonnelLongClickListener 长按点击事件监听
     */
    protected void setOnPersonnelLongClickListener(OnPersonnelLongClickListener onPersonnelLongClickListener) {
        this.onPersonnelLongClickListener = onPersonnelLongClickListener;
    }

    /**
     * 获取用户名信息，当前登录用户附加标识
     *
     * @return 返回用户名信息
     */
    protected String getUsername(@Nullable UserInfo userInfo, boolean isLoginUser) {
        String username = UserInfoUtils.getUsername(userInfo);
        // For the logged-in user, the name truncated by UserInfoUtils becomes name(marker), where
        // the marker is the owner resource string.
        if (isLoginUser && !TextUtils.isEmpty(this.owner)) {
            StringBuilder sb = new StringBuilder();
            sb.append(username).append("(").append(this.owner).append(")");
            username = sb.toString();
        }
        return username;
    }

    /**
     * 绑定 RecyclerView.ViewHolder
     *
     * @param personnel 人员
     */
    public void onBindViewHolder(@Nullable Personnel personnel, boolean isLoginUser) {
        // A null person leaves the holder showing whatever it bound before.
        if (personnel == null) return;
        this.personnel = personnel;
        UserStatus status = personnel.getUserStatus();
        username.setText(getUsername(personnel.getUserInfo(), isLoginUser));
        // Without a status, the icons keep their previous enabled state, which for a recycled
        // holder belongs to an earlier row.
        if (status != null) {
            audio.setEnabled(status.isHasAudio());
            video.setEnabled(status.isHasVideo());
        }
    }

    /**
     * Builder
     */
    public static class Builder {
        private Context context;
        private OnPersonnelClickListener onPersonnelClickListener;
        private OnPersonnelLongClickListener onPersonnelLongClickListener;

        /**
         * 构造函数
         *
         * @param context 上下文对象
         */
        public Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * 设置点击事件监听
         *
         * @param onPersonnelClickListener 点击事件监听
         * @return 返回 Builder 对象
         */
        public Builder setOnPersonnelClickListener(OnPersonnelClickListener onPersonnelClickListener) {
            this.onPersonnelClickListener = onPersonnelClickListener;
            return this;
        }

        /**
         * 设置长按点击事件监听
         *
         * @param onPersonnelLongClickListener 长按点击事件监听
         * @return 返回 Builder 对象
         */
        public Builder setOnPersonnelLongClickListener(OnPersonnelLongClickListener onPersonnelLongClickListener) {
            this.onPersonnelLongClickListener = onPersonnelLongClickListener;
            return this;
        }

        /**
         * 构建 ViewHolder 对象
         * @return 返回构建的 ViewHolder 对象
         */
        public ViewHolder build() {
            // Inflates the row layout against ContextUtil.findRootView without attaching it,
            // because RecyclerView attaches rows itself; the context is then set before the
            // callbacks.
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.adapter_meeting_room_user_list,
                    ContextUtil.findRootView(context), false);
            ViewHolder viewHolder = new ViewHolder(view);
            // Sets the marker text that getUsername relies on.
            viewHolder.setContext(context);
            viewHolder.setOnPersonnelClickListener(onPersonnelClickListener);
            viewHolder.setOnPersonnelLongClickListener(onPersonnelLongClickListener);
            return viewHolder;
        }
    }
}
