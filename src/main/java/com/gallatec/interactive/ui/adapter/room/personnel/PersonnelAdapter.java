/*
 * Feeds a list of online personnel into a RecyclerView that uses a single view type. Each holder
 * is built through ViewHolder.Builder with the adapter's click listeners. On every bind the
 * boardroom subject is asked whether the bound person is the logged-in user, so the holder can
 * mark that row. setPersonnels replaces the whole list, and afterwards the caller has to notify
 * the adapter.
 */
package com.gallatec.interactive.ui.adapter.room.personnel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.gallatec.interactive.lifecycle.room.BoardroomSubject;
import com.gallatec.meeting.interactive.Personnel;

import java.util.Collections;
import java.util.List;

/**
 * 在线人员 Adapter
 *
 */
public class PersonnelAdapter extends RecyclerView.Adapter<ViewHolder> {
    // 上下文对象
    private Context context;
    // 在线人员列表
    private List<Personnel> personnels;
    // 登录人员订阅服务对象
    private BoardroomSubject subject;
    // RecyclerView.ViewHolder 点击事件监听
    private OnPersonnelClickListener onPersonnelClickListener;
    // RecyclerView.ViewHolder 长按点击事件监听
    private OnPersonnelLongClickListener onPersonnelLongClickListener;

    /**
     * 构造函数
     *
     * @param context 上下文对象
     * @param subject 登录人员订阅服务对象
     */
    public PersonnelAdapter(@NonNull Context context, @NonNull BoardroomSubject subject) {
        // Without listeners, rows still bind, but clicks and long clicks do nothing in the holder.
        this(context, subject, null, null);
    }

    /**
     * 构造函数
     *
     * @param context                     上下文对象
     * @param subject                     登录人员订阅服务对象
     * @param onPersonnelClickListener    RecyclerView.ViewHolder 点击事件监听
     * @param onPersonnelLongClickListener RecyclerView.ViewHolder 长按点击事件监听
     */
    public PersonnelAdapter(@NonNull Context context, @NonNull BoardroomSubject subject,
                            @Nullable OnPersonnelClickListener onPersonnelClickListener,
                            @Nullable OnPersonnelLongClickListener onPersonnelLongClickListener) {
        this.context = context;
        this.subject = subject;
        this.onPersonnelClickListener = onPersonnelClickListener;
        this.onPersonnelLongClickListener = onPersonnelLongClickListener;
        // Starts with an empty list so getItemCount and onBindViewHolder never see a null list.
        setPersonnels(null);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout.
        ViewHolder.Builder builder = new ViewHolder.Builder(context);
        builder.setOnPersonnelClickListener(onPersonnelClickListener);
        builder.setOnPersonnelLongClickListener(onPersonnelLongClickListener);
        return builder.build();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Personnel personnel = personnels.get(position);
        // A null entry is passed through with isLoginUser false, and the holder returns early for
        // it.
        holder.onBindViewHolder(personnel, personnel == null ? false : subject.isLoginUser(personnel.getUserInfo()));
    }

    @Override
    public int getItemCount() {
        return personnels.size();
    }

    /**
     * 更新在线人员信息
     *
     * @param personnels 在线人员列表
     */
    public void setPersonnels(@Nullable List<Personnel> personnels) {
        // The given list is kept by reference, not copied, and no notify call is made here.
        this.personnels = personnels == null ? Collections.<Personnel>emptyList() : personnels;
    }
}
