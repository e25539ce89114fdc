/*
 * Runs a meeting room for an Interactive passed in the intent under "app.bundle.identity", and
 * finishes at once if it is absent. initData builds a Boardroom around a BoardroomSubjectHandler
 * and a RoomPacketHandlerProcessor, then a BoardroomMediaRecorder and a DynamicLayoutView that
 * share it, and registers these as lifecycle observers, boardroom observers and logout listeners.
 * Back, hang-up and forced logouts all end in doLogout, which notifies the logout listeners, logs
 * out of the boardroom and, if asked, finishes. A headset receiver and the static audio flag
 * follow resume and stop.
 */
package com.gallatec.interactive.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallatec.interactive.R;
import com.gallatec.interactive.app.AppActivity;
import com.gallatec.interactive.broadcart.HeadSetEventBroadCart;
import com.gallatec.interactive.core.ThreadPool;
import com.gallatec.interactive.lifecycle.authz.CredentialsHandler;
import com.gallatec.interactive.lifecycle.authz.CredentialsObserver;
import com.gallatec.interactive.lifecycle.authz.DefaultCredentialsHandler;
import com.gallatec.interactive.lifecycle.room.AbstractBoardroomObserver;
import com.gallatec.interactive.lifecycle.room.BoardroomMediaRecorder;
import com.gallatec.interactive.lifecycle.room.BoardroomSubject;
import com.gallatec.interactive.lifecycle.room.BoardroomSubjectHandler;
import com.gallatec.interactive.lifecycle.room.OnLogoutListener;
import com.gallatec.interactive.ui.adapter.room.PacketHandlerProcessor;
import com.gallatec.interactive.ui.adapter.room.RoomPacketHandlerProcessor;
import com.gallatec.interactive.ui.adapter.room.layout.DynamicLayoutView;
import com.gallatec.interactive.ui.adapter.room.options.OnHangUpListener;
import com.gallatec.interactive.ui.adapter.room.options.OptionsView;
import com.gallatec.interactive.ui.widget.DynamicLayout;
import com.gallatec.interactive.ui.widget.InteractiveLayout;
import com.gallatec.interactive.ui.widget.layout.LayoutViewInView;
import com.gallatec.meeting.SingleResponseListener;
import com.gallatec.meeting.interactive.Boardroom;
import com.gallatec.meeting.interactive.BoardroomBuilder;
import com.gallatec.meeting.interactive.Interactive;
import com.lv.media.player.decoder.AudioSoftDecoder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetingRoomActivity extends AppActivity implements OnHangUpListener {

	private static final Logger logger = LoggerFactory.getLogger(MeetingRoomActivity.class);

	@BindView(R.id.fl_meeting_room_root)
	InteractiveLayout root;
	@BindView(R.id.dl_meeting_room_preview_container)
	DynamicLayout dynamicLayout;

	private Boardroom boardroom;
	private BoardroomMediaRecorder recorder;
	private BoardroomSubject subject;
	/**
	 * True from the start of a logout until the boardroom answers; both doLogout methods check it
	 * so a second logout is not started.
	 */
	private AtomicBoolean isLogout = new AtomicBoolean(false);
	private OptionsView optionsView;
	/**
	 * A HashSet, so listeners are notified in no defined order.
	 */
	private Set<OnLogoutListener> logoutListeners;
	private int ViewNum = 0;
	private PacketHandlerProcessor processor;
	private DynamicLayoutView dynamicLayoutView;
	private HeadSetEventBroadCart mReceiver;

	/**
	 * Forced logout reported by the boardroom: logs out and closes the room.
	 */
	private AbstractBoardroomObserver onForcedLogout = new AbstractBoardroomObserver() {
		@Override
		public void onForcedLogout() {
			super.onForcedLogout();
			doLogout(true);
		}
	};

	/**
	 * Forced logout reported by the credentials handler: logs out of the boardroom but leaves the
	 * activity open.
	 */
	private CredentialsHandler credentialsHandler = new CredentialsHandler() {
		@Override
		public void onForcedLogout() {
			doLogout(false);
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_room);

		ButterKnife.bind(this);

		initialize();
	}

	/**
	 * initViews and initListeners need subject, dynamicLayoutView and recorder from initData, so
	 * they must run after it.
	 */
	private void initialize() {
		initData();
		if (subject == null) {
			// initData has finished the activity: it was started without a meeting.
			return;
		}
		initViews();
		initListeners();

		LayoutViewInView.getInstance().setContext(MeetingRoomActivity.this);

		dynamicLayoutView.OnAddCameraView();
	}

	private void initData() {
		Interactive interactive = null;
		Intent intent = getIntent();
		if (intent != null) {
			interactive = (Interactive) intent.getSerializableExtra("app.bundle.identity");
		}

		if (interactive == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Nullable user object");
			}
			finish();
		} else {
			// The subject is passed to the builder as the handler and is then given the built
			// Boardroom, so the two refer to each other; setBoardroom must follow build.
			BoardroomSubjectHandler subject = new BoardroomSubjectHandler();
			RoomPacketHandlerProcessor packetHandlerProcessor = new RoomPacketHandlerProcessor();
			boardroom = new BoardroomBuilder(ThreadPool.getExecutorFactory()).setInteractive(interactive)
					.setBoardroomHandler(subject).setPacketHandler(packetHandlerProcessor).build();
			subject.setBoardroom(boardroom);
			this.subject = subject;

			this.processor = packetHandlerProcessor;
			recorder = new BoardroomMediaRecorder(this, boardroom);
			dynamicLayoutView = new DynamicLayoutView(
					this,
					dynamicLayout,
					boardroom,
					this.subject,
					this.processor,
					recorder.getCallback(),
					recorder,
					recorder);
			// Camera facing changes from the recorder are reported to the layout view.
			recorder.setCameraFacingListener(dynamicLayoutView);

			// The credentials handler is given credentialsHandler, whose forced logout routes into
			// doLogout(false).
			getLifecycle().addObserver(new CredentialsObserver(
					new DefaultCredentialsHandler(this, interactive, credentialsHandler)));
			getLifecycle().addObserver(recorder);
			getLifecycle().addObserver(subject);
			getLifecycle().addObserver(dynamicLayoutView);

			// The recorder and the layout view are the only listeners told about a logout before
			// the boardroom logout request is sent.
			logoutListeners = new HashSet<OnLogoutListener>();
			logoutListeners.add(recorder);
			logoutListeners.add(dynamicLayoutView);
		}
	}


	private void initViews() {
		optionsView = new OptionsView(this, root, subject, this, dynamicLayoutView, recorder);
		root.setOptionsView(optionsView.getOptionsView(), optionsView.getShowHideListener());
	}


	private void initListeners() {
		subject.attachBoardroomObserver(onForcedLogout);
		subject.attachBoardroomObserver(dynamicLayoutView);
		subject.attachBoardroomObserver(recorder);
	}

	@Override
	protected void onResume() {
		// AudioSoftDecoder.AudioOn is true from just before onResume's super call until just
		// before onStop's super call.
		AudioSoftDecoder.AudioOn = true;
		super.onResume();
		LayoutViewInView.getInstance().Resume();
		// A receiver is registered on resume, unless one still is since the last resume, for wired
		// headset plugs and Bluetooth headset connection changes.
		if (mReceiver == null) {
			mReceiver = new HeadSetEventBroadCart();
			IntentFilter  intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
			this.registerReceiver(mReceiver, intentFilter);
		}
	}

	@Override
	protected void onStop() {
		AudioSoftDecoder.AudioOn = false;
		super.onStop();
		LayoutViewInView.getInstance().Stop();
		// Unregistering and clearing the receiver on stop lets the next onResume register a fresh
		// one.
		if(mReceiver!=null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LayoutViewInView.getInstance().Destroy();
		// Turns the speakerphone off when the room is destroyed.
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(false);

	}

	@Override
	public void onBackPressed() {
		showLogoutDialog();
	}

	@Override
	public void onHangUp() {
		showLogoutDialog();
	}

	/**
	 * Back and hang-up both ask for confirmation; OK calls doLogout(true, true), and Cancel just
	 * dismisses the dialog.
	 */
	protected void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_meeting_room_logout_message).setCancelable(true)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						doLogout(true, true);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * If a logout is already running, this only shows a toast when asked to. Otherwise it posts
	 * doLogout(finish) through observeOn(mainThread), so the logout runs on the main thread in a
	 * later message, not inside the caller.
	 */
	protected void doLogout(final boolean finish, boolean toastWhenIsLogout) {
		if (isLogout.get()) {
			if (toastWhenIsLogout) {
				Toast.makeText(this, R.string.toast_meeting_room_logout_message, Toast.LENGTH_SHORT).show();
			}
		} else {
			Observable.create(new ObservableOnSubscribe<Boolean>() {
				@Override
				public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
					emitter.onNext(true);
					emitter.onComplete();
				}
			}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
				@Override
				public void accept(Boolean aBoolean) throws Exception {
					doLogout(finish);
				}
			});
		}
	}

	/**
	 * Marks the logout, notifies each non-null listener, then calls boardroom.logout on the
	 * current thread, since no subscribeOn is used. Both callbacks reset isLogout, so a later call
	 * can log out again, and success and failure alike finish the activity when finish is true.
	 * bindToLifecycle drops the result if the activity's lifecycle ends first.
	 */
	protected void doLogout(final boolean finish) {
		if (!isLogout.get()) {
			isLogout.set(true);

			Iterator<OnLogoutListener> iterator = logoutListeners.iterator();
			while (iterator.hasNext()) {
				OnLogoutListener listener = iterator.next();
				if (listener != null) {
					listener.onLogout();
				}
			}

			Observable.create(new ObservableOnSubscribe<Boolean>() {
				@Override
				public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
					boardroom.logout(new SingleResponseListener() {
						@Override
						public void onFailed(Exception e) {
							isLogout.set(false);
							emitter.onError(e);
							emitter.onComplete();
						}

						@Override
						public void onSuccess() {
							isLogout.set(false);
							emitter.onNext(true);
							emitter.onComplete();
						}
					});
				}
			}).compose(this.<Boolean>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<Boolean>() {
						@Override
						public void accept(Boolean aBoolean) throws Exception {
							if (finish) {
								finish();
							}
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							if (finish) {
								finish();
							}
						}
					});
		}
	}

	/**
	 * Only a DPAD_CENTER down event whose guard holds is handled here, by tapping root at (10, 10)
	 * and focusing option 0; every key still goes on to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN){
			switch(keyCode) {

				case KeyEvent.KEYCODE_DPAD_CENTER:
					if("vendor".equals("androidTV")) {
						simulateClick(root, 10, 10);
						optionsView.setFocusView(0);
						return super.onKeyDown(keyCode, event);

					}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends a synthetic DOWN and then an UP at the same point straight to view.onTouchEvent,
	 * bypassing normal dispatch; with downTime 5000 ms, the UP carries 6000 ms. Both events are
	 * recycled afterwards and must not be used again.
	 */
	private void simulateClick (View view, float x, float y){
		long downTime = SystemClock.uptimeMillis();
		MotionEvent event1 = MotionEvent.obtain(
				downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0
		);
		downTime += 1000;
		MotionEvent event2 = MotionEvent.obtain(
				downTime, downTime, MotionEvent.ACTION_UP, x, y, 0
		);
		view.onTouchEvent(event1);
		view.onTouchEvent(event2);
		event1.recycle();
		event2.recycle();
	}

	/**
	 * Public entry that taps root at (10, 10), the same tap the key handler uses.
	 */
	public void clear() {
		simulateClick(root, 10, 10);
	}
}
