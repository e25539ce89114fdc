package com.gallatec.interactive.ui.adapter.room.personnel;

import android.support.annotation.NonNull;

import com.gallatec.meeting.interactive.Personnel;

/**
 * Personnel 长按点击事件监听
 *
 */
public interface OnPersonnelLongClickListener {

    /**
     * RecyclerView.ViewHolder 长按点击事件
     * @param personnel 与当前 ViewHolder 对应的在线人员
     * @return 事件消费
     */
    boolean onLongClick(@NonNull Personnel personnel);
}
