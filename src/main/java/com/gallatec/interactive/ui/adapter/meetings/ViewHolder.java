/*
 * One meeting row. It shows the meeting name, chairman, start time and the user's colored role,
 * and reports participate clicks through OnParticipateListener. Builder inflates the row layout
 * and injects the context and the listener. The context must be set before onBindViewHolder, which
 * needs it for the role text. The last bound MeetingInfo is kept so that a click reports that
 * meeting.
 */
package com.gallatec.interactive.ui.adapter.meetings;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallatec.interactive.R;
import com.gallatec.meeting.authz.UserInfo;
import com.gallatec.meeting.interactive.MeetingInfo;

import java.text.SimpleDateFormat;

import org.bramenix.core.utils.ContextUtil;

/**
 * 会控列表视图
 */
public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
    // TV上用的
    private RelativeLayout relativeLayout;


    /**
     * 24-hour clock with seconds and zero-padded fields.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private Context context;

    /**
     * 会议名称
     */
    private TextView title;

    /**
     * 会议时间
     */
    private TextView startTime;


    /**
     * 会议角色
     */
    private TextView relationship;

    /**
     * 作用：主持人信息
     */
    private TextView chairman;

    /**
     * 作用：参会
     */
    private Button participate;

    /**
     * Stays null until a non-null info is bound, and a null info leaves it unchanged.
     */
    private MeetingInfo meetingInfo;
    /**
     * 格式化时间
     */
    private SimpleDateFormat format;

    private OnParticipateListener listener;

    public ViewHolder(View itemView) {
        super(itemView);
        // Uses the default locale and time zone, with one formatter per holder.
        this.format  = new SimpleDateFormat(DATE_TIME_FORMAT);
        initialize(itemView);
    }

    private void initialize(View view) {
        initViews(view);
        initListeners();
    }

    private void initViews(View view) {
        // The row layout's root must be a RelativeLayout, or this cast throws ClassCastException.
        relativeLayout = (RelativeLayout) view;
        title = view.findViewById(R.id.tv_meeting_list_title);
        chairman = view.findViewById(R.id.tv_meeting_list_chairman);
        startTime = view.findViewById(R.id.tv_meeting_list_time);
        relationship = view.findViewById(R.id.tv_meeting_list_relationship);
        participate = view.findViewById(R.id.sb_meeting_list_participate);
        if ("democustomer".equals("androidTV")){
            participate.setOnFocusChangeListener(this);
        }

    }

    private void initListeners() {
        participate.setOnClickListener(this);
    }

    protected void setContext(@NonNull Context context) {
        this.context = context;
    }

    protected void setOnParticipateListener(@Nullable OnParticipateListener listener) {
        this.listener = listener;
    }

    private String getChairmanName(@NonNull MeetingInfo meetingInfo, @Nullable UserInfo userInfo) {
        String result;
        if (userInfo == null || TextUtils.isEmpty(userInfo.getName())) {
            // Without a usable user name the chairman's numeric id is shown instead. For example,
            // id 42 shows as "42" and id 0 shows nothing.
            if (meetingInfo.getChairmanId() == 0) {
                result = "";
            } else {
                result = String.valueOf(meetingInfo.getChairmanId());
            }
        } else {
            result = userInfo.getName();
        }
        return result;
    }

    public void onBindViewHolder(@Nullable MeetingInfo info, @Nullable UserInfo userInfo) {
        // A null info leaves every text view as it was, so a recycled holder keeps the previous
        // row's content.
        if (info != null) {
            meetingInfo = info;
            // String.valueOf turns a null name into the text "null".
            title.setText(String.valueOf(info.getName()));
            chairman.setText(getChairmanName(info, userInfo));
            // A null start time clears the field instead of being formatted.
            startTime.setText(info.getStartTime() == null ? null : format.format(info.getStartTime()));
            relationship.setText(PrivilegeResource.getRelationship(context, info.getPrivilege(), Color.RED));
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored.
        if (listener != null) {
            listener.onParticipate(meetingInfo);
        }
    }

    /**
     * Focus switch control
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Needs context, so setContext must have run. Focus puts a frame drawable behind the row,
        // and losing focus restores the transparent color.
        if (hasFocus) {
            relativeLayout.setBackground(context.getResources().getDrawable(R.drawable.focus_frame_null));
        } else {
            relativeLayout.setBackground(context.getResources().getDrawable(R.color.transparent));

        }
    }

    public static class Builder {
        private Context context;
        private OnParticipateListener listener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setOnParticipateListener(@Nullable OnParticipateListener listener) {
            this.listener = listener;
            return this;
        }

        public ViewHolder build() {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The root view from ContextUtil.findRootView only supplies layout params, and
            // attachToRoot is false because RecyclerView adds the item itself.
            View view = inflater.inflate(R.layout.adapter_meeting_list, ContextUtil.findRootView(context), false);
            ViewHolder holder = new ViewHolder(view);
            holder.setContext(context);
            holder.setOnParticipateListener(listener);
            return holder;
        }
    }
}
