package com.gallatec.interactive.ui.adapter.room.personnel;

import android.support.annotation.NonNull;

import com.gallatec.meeting.interactive.Personnel;

/**
 * Personnel 点击事件监听
 *
 */
public interface OnPersonnelClickListener {

    /**
     * RecyclerView.ViewHolder 点击事件
     * @param personnel 与当前 ViewHolder 对应的在线人员
     */
    void onClick(@NonNull Personnel personnel);
}
