/*
 * Shows the signed-in user's meetings in a pull-to-refresh list and opens a chosen meeting.
 * onCreate binds the views, then initialize sets up the action bar, list layout, data and refresh
 * listener in that order. initData takes an Interactive from saved state, or builds one from the
 * User in the launching intent, and finishes at once if neither is present. onRefreshList fetches
 * the meeting map on an I/O thread, sorts it into MeetingBundle rows and hands them to the adapter
 * on the main thread. The adapter calls back onParticipate, which logs in to that meeting and, on
 * success, passes the same Interactive to MeetingRoomActivity under the key "app.bundle.identity".
 */
package com.gallatec.interactive.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallatec.interactive.R;
import com.gallatec.interactive.app.AppActivity;
import com.gallatec.interactive.core.ThreadPool;
import com.gallatec.interactive.lifecycle.authz.CredentialsObserver;
import com.gallatec.interactive.lifecycle.authz.DefaultCredentialsHandler;
import com.gallatec.interactive.ui.LineItemDecoration;
import com.gallatec.interactive.ui.adapter.meetings.MeetingBundle;
import com.gallatec.interactive.ui.adapter.meetings.MeetingListAdapter;
import com.gallatec.interactive.ui.adapter.meetings.OnParticipateListener;
import com.gallatec.meeting.EntityResponseListener;
import com.gallatec.meeting.authz.User;
import com.gallatec.meeting.authz.UserInfo;
import com.gallatec.meeting.interactive.Interactive;
import com.gallatec.meeting.interactive.InteractiveBuilder;
import com.gallatec.meeting.interactive.MeetingInfo;
import com.gallatec.meeting.interactive.Relationship;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bramenix.core.utils.Transition;
import org.bramenix.refresh.layout.SmartRefreshLayout;
import org.bramenix.refresh.layout.api.RefreshLayout;
import org.bramenix.refresh.layout.listener.OnRefreshListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetingListActivity extends AppActivity implements OnParticipateListener {

	private static final Logger logger = LoggerFactory.getLogger(MeetingListActivity.class);

	@BindView(R.id.rl_meeting_list_root)
	SmartRefreshLayout refreshLayout;
	@BindView(R.id.rv_meeting_list_container)
	RecyclerView recyclerView;

	private Interactive interactive;
	private MeetingListAdapter adapter;
	/**
	 * Set while a meeting login is in flight, so a second tap in onParticipate only shows a toast
	 * instead of starting another login; both login callbacks clear it.
	 */
	private AtomicBoolean participating = new AtomicBoolean(false);

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_list);

		ButterKnife.bind(this);

		initialize(savedInstanceState);
	}

	/**
	 * Lets the base class handle the back press first, then logs the Interactive out, passing null
	 * for the listener so the result is not observed.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (interactive != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Logout ...");
			}
			interactive.logout(null);
		}
	}

	/**
	 * Saves the Interactive under the same key the intent uses for the User, so after recreation
	 * initData restores the existing session instead of building a new one.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("app.bundle.identity", interactive);
	}

	/**
	 * Order matters: the layout manager must be set before initData attaches the adapter and
	 * starts the first refresh.
	 */
	private void initialize(@Nullable Bundle savedInstanceState) {
		customActionBar();
		initViews();
		initData(savedInstanceState);
		initListener();
	}

	/**
	 * customization is fixed to true, so the standard bar with an up arrow and a title is used;
	 * onOptionsItemSelected handles the up arrow by calling finish.
	 */
	private void customActionBar() {
		boolean customization = true;

		ActionBar actionBar = getSupportActionBar();

		if (!customization) {
			actionBar.setCustomView(R.layout.actionbar_meeting_list);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		} else {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.meeting_list_title);
		}
	}

	private void initViews() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new LineItemDecoration(this));
	}

	/**
	 * The key "app.bundle.identity" holds a User in the intent but an Interactive in the saved
	 * state; the saved Interactive wins when both exist.
	 */
	private void initData(@Nullable Bundle savedInstanceState) {
		User user = null;
		Interactive interactive = null;
		Intent intent = getIntent();
		if (intent != null) {
			user = (User) intent.getSerializableExtra("app.bundle.identity");
		}

		if (savedInstanceState != null) {
			interactive = (Interactive) savedInstanceState.getSerializable("app.bundle.identity");
		}

		// Without either object there is nothing to list, so the activity finishes and no adapter
		// or credentials observer is created.
		if (user == null && interactive == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Nullable user object");
			}

			finish();
		} else {

			if (interactive == null) {
				interactive = new InteractiveBuilder(ThreadPool.getExecutorFactory())
						.setIdentity(user).build();
			}

			this.interactive = interactive;

			adapter = new MeetingListAdapter(this, this);
			recyclerView.setAdapter(adapter);

			// Registered on the activity lifecycle, so the credentials handler for this
			// Interactive is driven by the activity's lifecycle events.
			getLifecycle().addObserver(new CredentialsObserver(
					new DefaultCredentialsHandler(this, this.interactive)));

			onRefreshList();
		}
	}

	private void initListener() {
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				onRefreshList();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_meeting_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			// The up arrow simply closes this screen; the logout in onBackPressed does not run on
			// this path.
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_meeting_list_setting: {
				Intent intent = new Intent();
				intent.setClass(this, SettingActivity.class);
				// SettingActivity receives the Interactive, not the User, under the shared key.
				intent.putExtra("app.bundle.identity", interactive);
				startActivity(intent);
				Transition.fades(this);
				break;
			}
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	/**
	 * Wraps the callback-based meeting query in a one-shot Observable. subscribeOn(io) starts the
	 * query on an I/O thread, observeOn(mainThread) delivers the result to the UI, and
	 * bindToLifecycle from the base activity ties the subscription to this activity's lifecycle.
	 */
	private void onRefreshList() {

		Observable.create(new ObservableOnSubscribe<Map<MeetingInfo, UserInfo>>() {
			@Override
			public void subscribe(final ObservableEmitter<Map<MeetingInfo, UserInfo>> emitter) throws Exception {
				// Each callback ends the stream, so the subscriber gets one list or one error per
				// refresh.
				interactive.getMeetingListAll(new EntityResponseListener<Map<MeetingInfo, UserInfo>>() {
					@Override
					public void onFailed(Exception e) {
						emitter.onError(e);
						emitter.onComplete();
					}

					@Override
					public void onSuccess(@Nullable Map<MeetingInfo, UserInfo> entity) {
						// A null result becomes an empty map, so the list is cleared and the
						// refresh still counts as a success.
						emitter.onNext(entity == null ? Collections.<MeetingInfo, UserInfo>emptyMap() : entity);
						emitter.onComplete();
					}
				});
			}
		}).map(new Function<Map<MeetingInfo, UserInfo>, List<MeetingBundle>>() {
			@Override
			public List<MeetingBundle> apply(Map<MeetingInfo, UserInfo> map) throws Exception {
				List<MeetingBundle> list = new ArrayList<MeetingBundle>();

				// 排序处理
				List<MeetingInfo> meetingInfoList = new ArrayList<MeetingInfo>(map.keySet());
				// Puts null entries last, then orders by ascending Relationship ordinal of the
				// privilege, then by ascending id. For example, ordinals 1 and 0 give 1 - 0 = 1,
				// so the ordinal-0 meeting comes first; two meetings with the same ordinal and ids
				// 7 and 3 give 4, so id 3 comes first.
				Collections.sort(meetingInfoList, new Comparator<MeetingInfo>() {
					@Override
					public int compare(MeetingInfo o1, MeetingInfo o2) {
						int ret;
						if (o1 == null) {
							ret = 1;
						} else if (o2 == null) {
							ret = -1;
						} else {
							Relationship rs1 = Relationship.valueOf(o1.getPrivilege());
							Relationship rs2 = Relationship.valueOf(o2.getPrivilege());
							if (rs1.ordinal() == rs2.ordinal()) {
								ret = o1.getId() - o2.getId();
							} else {
								ret = rs1.ordinal() - rs2.ordinal();
							}
						}
						return ret;
					}
				});

				// Each sorted meeting is paired with the UserInfo the map holds for it, and the
				// adapter list keeps the sorted order.
				for (int i = 0; i < meetingInfoList.size(); i++) {
					MeetingBundle bundle = new MeetingBundle();
					bundle.setMeetingInfo(meetingInfoList.get(i));
					bundle.setUserInfo(map.get(meetingInfoList.get(i)));
					list.add(bundle);
				}

				return list;
			}
		}).compose(this.<List<MeetingBundle>>bindToLifecycle()).
				subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<MeetingBundle>>() {
			@Override
			public void accept(List<MeetingBundle> list) throws Exception {
				// Stops the refresh spinner as succeeded, then gives the adapter the new rows and
				// redraws the whole list.
				refreshLayout.finishRefresh(true);
				adapter.setMeetingInfo(list);
				adapter.notifyDataSetChanged();
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				if (logger.isInfoEnabled()) {
					logger.info("Refresh failed", throwable);
				}

				// On failure the spinner stops as failed and the old rows stay on screen.
				refreshLayout.finishRefresh(false);
				Toast.makeText(MeetingListActivity.this, R.string.toast_meeting_list_refresh_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Called by the adapter when a row is chosen; a null meeting is ignored.
	 */
	@Override
	public void onParticipate(@Nullable final MeetingInfo meetingInfo) {
		if (meetingInfo != null) {
			if (participating.get()) {
				Toast.makeText(this, R.string.toast_meeting_list_participating, Toast.LENGTH_SHORT).show();
				return;
			}

			// No subscribeOn is applied, so the subscribe body, including setting participating
			// and calling login, runs on the calling thread; only the result is moved to the main
			// thread.
			Observable.create(new ObservableOnSubscribe<Boolean>() {
				@Override
				public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
					participating.set(true);
					interactive.login(meetingInfo.getId(), new EntityResponseListener<Boolean>() {
						@Override
						public void onFailed(Exception e) {
							participating.set(false);
							emitter.onError(e);
							emitter.onComplete();
						}

						@Override
						public void onSuccess(@Nullable Boolean entity) {
							participating.set(false);
							// A null answer counts as false, which shows the participate-failed
							// toast instead of opening the room.
							emitter.onNext(entity == null ? false : entity);
							emitter.onComplete();
						}
					});
				}
			}).compose(this.<Boolean>bindToLifecycle()).
					observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
				@Override
				public void accept(Boolean aBoolean) throws Exception {
					// true opens MeetingRoomActivity with the Interactive under
					// "app.bundle.identity", which that activity reads in its initData.
					if (!aBoolean) {
						Toast.makeText(MeetingListActivity.this, R.string.toast_interactive_participate_failed, Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(MeetingListActivity.this, MeetingRoomActivity.class);
						intent.putExtra("app.bundle.identity", interactive);
						startActivity(intent);
						Transition.fades(MeetingListActivity.this);
					}
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					Toast.makeText(MeetingListActivity.this, R.string.toast_interactive_participate_failed, Toast.LENGTH_SHORT).show();
					if (logger.isDebugEnabled()) {
						logger.debug("Login boardroom failed", throwable);
					}
				}
			});
		}
	}
}
