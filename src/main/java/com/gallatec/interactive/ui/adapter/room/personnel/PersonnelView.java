/*
 * Builds and drives the online-personnel panel, which has a title with a count, a pull-to-refresh
 * layout and a RecyclerView. It observes boardroom events and panel visibility. Every trigger goes
 * through RefreshHandler: login, logout, privilege or status change while the panel is visible,
 * showing the panel, or pulling to refresh. Bursts of triggers therefore collapse into one delayed
 * reload. A reload copies the boardroom's personnel map, sorts it by PersonnelUtil rank and then
 * user id, and pushes the result into the title and the adapter.
 */
package com.gallatec.interactive.ui.adapter.room.personnel;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.interactive.R;
import com.gallatec.interactive.lifecycle.room.AbstractBoardroomObserver;
import com.gallatec.interactive.lifecycle.room.BoardroomSubject;
import com.gallatec.interactive.ui.LineItemDecoration;
import com.gallatec.meeting.authz.UserInfo;
import com.gallatec.meeting.interactive.Personnel;
import com.gallatec.meeting.interactive.Privilege;
import com.gallatec.meeting.interactive.UserStatus;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bramenix.core.utils.ContextUtil;
import org.bramenix.refresh.layout.SmartRefreshLayout;
import org.bramenix.refresh.layout.api.RefreshLayout;

/**
 * 在线人员列表
 *
 */
public class PersonnelView extends AbstractBoardroomObserver implements PersonnelObserver, OnRefreshListener {

    // 在线人员列表视图
    private View participantsView;
    // 标题
    private TextView title;
    // 下拉刷新布局
    private SmartRefreshLayout refreshLayout;
    // 人员列表
    private RecyclerView recyclerView;
    // 人员列表 Adapter
    private PersonnelAdapter adapter;
    // 标题
    private String titleText;
    // 用于刷新数据的 handler
    private RefreshHandler handler;
    // 登录人员订阅服务对象
    private BoardroomSubject boardroomSubject;
    // 在线人数订阅服务对象
    private PersonnelSubject personnelSubject;
    // 上下文对象
    private WeakReference<Context> context;

    public PersonnelView(@NonNull Context context, @NonNull BoardroomSubject boardroomSubject,
                         @NonNull PersonnelSubject personnelSubject) {
        // Only the error toast reads this weak reference back, and it skips the toast once the
        // reference is cleared.
        this.context = new WeakReference<>(context);
        // The view is inflated first because initialize looks up its children in it.
        this.participantsView = makeParticipantsView(context);
        this.boardroomSubject = boardroomSubject;
        this.personnelSubject = personnelSubject;
        // Created on the constructing thread, so its messages, and the reloads they trigger, run
        // on that thread's looper; it must exist before initialize attaches the listeners that
        // call it.
        this.handler = new RefreshHandler(this);
        this.initialize(context);
    }

    /**
     * 创建在线人员列表视图
     *
     * @param context 上下文对象
     * @return 返回列表视图对象
     */
    @NonNull
    private View makeParticipantsView(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against the root from ContextUtil.findRootView without being attached, so
        // whoever calls getView must add it to a layout.
        return inflater.inflate(R.layout.activity_meeting_room_user_list,
                ContextUtil.findRootView(context), false);
    }

    /**
     * 初始化
     *
     * @param context 上下文对象
     */
    private void initialize(@NonNull Context context) {
        // Order matters: views are found before initData uses them, and observers are attached
        // last so no event reaches a half-built panel.
        this.initViews(context);
        this.initData(context);
        this.initListener();
    }

    /**
     * 初始化视图对象
     *
     * @param context 上下文对象
     */
    private void initViews(@NonNull Context context) {
        title = participantsView.findViewById(R.id.tv_meeting_room_user_list_title);
        refreshLayout = participantsView.findViewById(R.id.rl_meeting_room_user_list_root);
        recyclerView = participantsView.findViewById(R.id.rv_meeting_room_user_list_container);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LineItemDecoration(context));
    }

    /**
     * 初始化数据
     *
     * @param context 上下文对象
     */
    private void initData(@NonNull Context context) {
        Resources resources = context.getResources();
        titleText = resources.getString(R.string.meeting_room_user_list_title);
        // The adapter gets no click listeners, so rows in this panel do not react to clicks.
        adapter = new PersonnelAdapter(context, boardroomSubject);
        recyclerView.setAdapter(adapter);
        // Shows a count of 0 until the first reload finishes.
        title.setText(getTitleText(0));
    }

    /**
     * 初始化 Listener
     */
    private void initListener() {
        boardroomSubject.attachBoardroomObserver(this);
        personnelSubject.attachPersonnelObserver(this);
        // Pulls also go through the debounced handler, so the spinner ends only when that delayed
        // reload calls finishRefresh.
        refreshLayout.setOnRefreshListener(new org.bramenix.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                handler.onRefresh();
            }
        });
    }

    /**
     * 替换字符串中的占位符“%d”为实际的值
     *
     * @param number 实际的值
     * @return 返回结果
     */
    protected String getTitleText(int number) {
        // Falls back to an empty string before initData loads the template; for example, a count
        // of 5 is substituted for its placeholder.
        return titleText == null ? "" : String.format(titleText, number);
    }

    @Override
    public void onUserLogin(@NonNull Personnel personnel) {
        super.onUserLogin(personnel);
        // Events that arrive while the panel is hidden are dropped; show reloads anyway, so the
        // list catches up when the panel opens.
        if (personnelSubject.isVisible()) handler.onRefresh();
    }

    @Override
    public void onUserLogout(int serial, @Nullable Personnel personnel) {
        super.onUserLogout(serial, personnel);
        if (personnelSubject.isVisible()) handler.onRefresh();
    }

    @Override
    public void onPrivilegeChanged(int serial, @Nullable Privilege old, @NonNull Privilege privilege) {
        super.onPrivilegeChanged(serial, old, privilege);
        if (personnelSubject.isVisible()) handler.onRefresh();
    }

    @Override
    public void onStatusChanged(int serial, @Nullable UserStatus old, @NonNull UserStatus status) {
        super.onStatusChanged(serial, old, status);
        if (personnelSubject.isVisible()) handler.onRefresh();
    }

    public void setOnTouchListener(View.OnTouchListener l) {
        if (participantsView != null) participantsView.setOnTouchListener(l);
    }

    public View getView() {
        return participantsView;
    }

    @Override
    public void show() {
        // Every show schedules a reload, so the list is fresh each time the panel opens.
        handler.onRefresh();
    }

    @Override
    public void hide() {

    }

    /**
     * 加载 Personnel List
     */
    @Override
    public void onRefresh() {
        // No scheduler is set, so this runs synchronously on the calling thread, which here is the
        // handler's looper thread; the map's values are copied into a new list, so sorting leaves
        // the map untouched.
        Observable.just(boardroomSubject.getPersonnelMap())
                .map(new Function<Map<Integer, Personnel>, List<Personnel>>() {
                    @Override
                    public List<Personnel> apply(Map<Integer, Personnel> personnelMap) throws Exception {
                        List<Personnel> personnels = new ArrayList<>(personnelMap.values());
                        Collections.sort(personnels, new Comparator<Personnel>() {
                            @Override
                            public int compare(Personnel p1, Personnel p2) {
                                // Null entries sort after non-null ones.
                                if (p1 == null) return 1;
                                if (p2 == null) return -1;
                                int order1 = PersonnelUtil.getOrder(p1);
                                int order2 = PersonnelUtil.getOrder(p2);
                                // Lower rank comes first; ranks lie between 0 and
                                // Integer.MAX_VALUE, so the difference fits in an int, and for
                                // example 2 - 9 = -7 puts rank 2 ahead.
                                if (order1 != order2) return order1 - order2;
                                UserInfo u1 = p1.getUserInfo();
                                UserInfo u2 = p2.getUserInfo();
                                // Equal ranks fall back to ascending user id, and an entry without
                                // UserInfo is placed after one that has it.
                                return u1 == null ? 1 : (u2 == null ? -1 : u1.getId() - u2.getId());
                            }
                        });
                        return personnels;
                    }
                }).subscribe(new Consumer<List<Personnel>>() {
                    @Override
                    public void accept(List<Personnel> personnels) throws Exception {
                        // Stops the spinner as successful even when the reload came from an event
                        // rather than a pull.
                        refreshLayout.finishRefresh(true);
                        title.setText(getTitleText(personnels.size()));
                        // The adapter keeps this new list, and a full notify then redraws every
                        // row.
                        adapter.setPersonnels(personnels);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any exception in the sort or in the update ends the spinner as failed
                        // and shows a toast, unless the context has already been collected.
                        refreshLayout.finishRefresh(false);
                        Context context = PersonnelView.this.context.get();
                        if (context != null) {
                            Toast.makeText(context,
                                    R.string.toast_meeting_room_user_list_refresh_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
