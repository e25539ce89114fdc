/*
 * RecyclerView adapter with one row per MeetingBundle. Each row is built through
 * ViewHolder.Builder with the shared participate listener, and on bind the holder gets the
 * bundle's meeting and user info. setMeetingInfo replaces null with an empty list, so the list is
 * never null.
 */
package com.gallatec.interactive.ui.adapter.meetings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * 会议列表
 */
public class MeetingListAdapter extends RecyclerView.Adapter<ViewHolder> {
    private Context context;

    private List<MeetingBundle> bundleList;

    private OnParticipateListener listener;

    public MeetingListAdapter(@NonNull Context context, @Nullable OnParticipateListener listener) {
        this.context = context;
        this.listener = listener;
        // Starting from an empty list keeps getItemCount and onBindViewHolder away from null.
        setMeetingInfo(null);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder.Builder builder = new ViewHolder.Builder(context);

        return builder.setOnParticipateListener(listener)
                      .build();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MeetingBundle bundle = bundleList.get(position);
        holder.onBindViewHolder(bundle.getMeetingInfo(), bundle.getUserInfo());
    }

    @Override
    public int getItemCount() {
        return bundleList.size();
    }

    public void setMeetingInfo(@Nullable List<MeetingBundle> bundleList) {
        // The caller's list is kept by reference, so later changes to it change what the adapter
        // reports.
        this.bundleList = bundleList == null ? Collections.<MeetingBundle>emptyList() : bundleList;
    }
}
