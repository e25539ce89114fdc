/*
 * A settings page for video encoding that lets the user choose a hardware or software encoder, a
 * resolution, a frame rate and a bit rate. Values are read from Preference into saved fields
 * (encoderMode, resolution, frameRate, bitRate), and chooser picks go into the current_* fields
 * until they are applied. Each pick that differs from its saved value, and each hide() with a
 * difference, is reported to handler, a SystemChangedHandler built around this fragment. The
 * fragment's own onCameraPreviewChanged and onEncoderSettingChanged promote the pending values,
 * persist them and send a broadcast. Views may not exist yet when data is loaded, so every view
 * access during binding is null-checked.
 */
package com.gallatec.interactive.ui.adapter.room.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.interactive.R;
import com.gallatec.interactive.app.Constants;
import com.gallatec.interactive.lifecycle.room.HardEncoderListener;
import com.gallatec.interactive.ui.activity.MeetingRoomActivity;
import com.gallatec.interactive.ui.adapter.room.options.ShowHideObserver;
import com.gallatec.interactive.ui.widget.CheckTextView;

import java.util.ArrayList;
import java.util.List;

import org.bramenix.core.utils.Preference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The lint check is suppressed because the only constructor takes arguments, so the framework
 * cannot rebuild this fragment through a no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class SystemFragment extends Fragment implements Fragments, ShowHideObserver, Formatter, OnSystemSettingChangedListener {

    private static final Logger logger = LoggerFactory.getLogger(SystemFragment.class);
    /**
     * Kept to read string resources and to send the change broadcasts.
     */
    private final Context context;
    private final CharSequence title;
    /**
     * isSupported() on this listener decides whether the hardware toggle can be used and whether
     * tapping it shows a toast.
     */
    private final HardEncoderListener listener;
    private Preference preference;
    private CheckTextView tvHardEncoder;
    private CheckTextView tvSoftEncoder;
    private TextView tvResolution;
    private TextView tvFrameRate;
    private TextView tvBitRate;
    /**
     * Saved values, as last loaded from or written to Preference; the change checks compare
     * pending picks against these.
     */
    private Constants.EncoderMode encoderMode;
    private Constants.Resolution resolution;
    private Constants.FrameRate frameRate;
    private Constants.BitRate bitRate;
    /**
     * Pending picks from the choosers; they equal the saved values right after initData and differ
     * once the user picks something new.
     */
    private Constants.Resolution current_resolution;
    private Constants.FrameRate current_frameRate;
    private Constants.BitRate current_bitRate;
    private Button btBack;
    /**
     * Format strings are loaded once here and filled by String.format in the format* methods.
     */
    private final String format_resolution;
    private final String format_frameRate;
    private final String format_bitRate;
    private OnSystemSettingChangedListener handler;
    /**
     * Reacts only when a toggle becomes checked, so unchecking the other option does not report a
     * second time.
     */
    private CheckTextView.OnCheckedChangeListener encoderCheckedChangedListener = new CheckTextView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CheckTextView textView, boolean isChecked) {
            if (isChecked) handler.onEncoderSettingChanged();
        }
    };
    /**
     * Records the pick as pending and updates the label, but reports a camera preview change only
     * when it differs from the saved resolution; picking the saved 1280 x 720 again reports
     * nothing. Enum constants are compared by identity.
     */
    private OnClickListener<Constants.Resolution> resolutionOnClickListener = new OnClickListener<Constants.Resolution>() {
        @Override
        public void onClick(@NonNull Constants.Resolution resolution) {
            if (logger.isDebugEnabled()) logger.debug("select resolution: {} x {}", resolution.getWidth(), resolution.getHeight());
            current_resolution = resolution;
            if (tvResolution != null) {
                tvResolution.setText(formatResolution(resolution));
            }
            if (current_resolution != SystemFragment.this.resolution) {
                handler.onCameraPreviewChanged();
            }
        }
    };
    /**
     * Same flow as the resolution picker, but a differing frame rate counts as an encoder setting
     * change, not a preview change.
     */
    private OnClickListener<Constants.FrameRate> frameRateOnClickListener = new OnClickListener<Constants.FrameRate>() {
        @Override
        public void onClick(@NonNull Constants.FrameRate frameRate) {
            if (logger.isDebugEnabled()) logger.debug("select frameRate: {}", frameRate.getFrameRate());
            current_frameRate = frameRate;
            if (tvFrameRate != null) {
                tvFrameRate.setText(formatFrameRate(frameRate));
            }
            if (current_frameRate != SystemFragment.this.frameRate) {
                handler.onEncoderSettingChanged();
            }
        }
    };
    /**
     * Same flow again; a bit rate that differs from the saved one is reported as an encoder
     * setting change.
     */
    private OnClickListener<Constants.BitRate> bitRateOnClickListener = new OnClickListener<Constants.BitRate>() {
        @Override
        public void onClick(@NonNull Constants.BitRate bitRate) {
            if (logger.isDebugEnabled()) logger.debug("select bitRate: {}", bitRate.getBitRate());
            current_bitRate = bitRate;
            if (tvBitRate != null) {
                tvBitRate.setText(formatBitRate(bitRate));
            }
            if (current_bitRate != SystemFragment.this.bitRate) {
                handler.onEncoderSettingChanged();
            }
        }
    };

    /**
     * Runs before any view exists, so initData here only loads values and tryBindView finds every
     * view null.
     */
    public SystemFragment(@NonNull Context context, @NonNull HardEncoderListener listener) {
        this.context = context;
        title = context.getResources().getString(R.string.meeting_room_setting_system);
        this.listener = listener;
        preference = new Preference(context);
        format_resolution = context.getResources().getString(R.string.meeting_room_setting_video_resolution_text);
        format_frameRate = context.getResources().getString(R.string.meeting_room_setting_video_frame_rate_text);
        format_bitRate = context.getResources().getString(R.string.meeting_room_setting_video_bit_rate_text);
        handler = new SystemChangedHandler(this);
        initData();
    }

    /**
     * Each call resets the pending values to the saved ones, so show() discards picks that were
     * not applied. valueOf(int) here maps stored ordinals back to constants.
     */
    private void initData() {
        //数据读取
        encoderMode = Constants.EncoderMode.valueOf(preference.getInt("key.encoder.mode"));
        resolution = Constants.Resolution.valueOf(preference.getInt("key.encoder.video.resolution"));
        frameRate = Constants.FrameRate.valueOf(preference.getInt("key.encoder.video.frameRate"));
        bitRate = Constants.BitRate.valueOf(preference.getInt("key.encoder.video.bitRate"));
        current_resolution = resolution;
        current_frameRate = frameRate;
        current_bitRate = bitRate;
        tryBindView();
        if ("standard".equals("androidTV")) {
            if (tvHardEncoder != null) tvHardEncoder.requestFocus();
        }
    }

    /**
     * In hardware mode the toggles follow device support: if isSupported() is false, hardware is
     * unchecked and disabled and software is checked. In software mode software is always checked.
     * Labels show the saved values, which match the pending ones after initData.
     */
    private void tryBindView() {
        //数据绑定
        switch (encoderMode) {
            case ENCODER_HARD:
                if (tvHardEncoder != null) {
                    tvHardEncoder.setChecked(listener.isSupported());
                    tvHardEncoder.setDisabled(!listener.isSupported());
                }
                if (tvSoftEncoder != null) {
                    tvSoftEncoder.setChecked(!listener.isSupported());
                    tvSoftEncoder.setToggleDisabled(!listener.isSupported());
                }
                break;
            case ENCODER_SOFT:
                if (tvHardEncoder != null) {
                    tvHardEncoder.setChecked(false);
                    tvHardEncoder.setDisabled(!listener.isSupported());
                }
                if (tvSoftEncoder != null) {
                    tvSoftEncoder.setChecked(true);
                    tvSoftEncoder.setToggleDisabled(!listener.isSupported());
                }
                break;
        }
        if (tvResolution != null) {
            tvResolution.setText(formatResolution(resolution));
        }
        if (tvFrameRate != null) {
            tvFrameRate.setText(formatFrameRate(frameRate));
        }
        if (tvBitRate != null) {
            tvBitRate.setText(formatBitRate(bitRate));
        }
    }

    @NonNull
    @Override
    public Fragment getFragment() {
        return this;
    }

    @Nullable
    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_meeting_room_setting_system, container, false);
        initialize(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reloads from Preference each time the page is shown.
     */
    @Override
    public void show() {
        initData();
    }

    /**
     * Requires the view to have been created, since tvHardEncoder is read directly. Picks are
     * saved first. Only one notification is sent: a resolution change takes precedence over
     * encoder, frame rate and bit rate changes.
     */
    @Override
    public void hide() {
        Constants.EncoderMode current_encoderMode = tvHardEncoder.isChecked() ? Constants.EncoderMode.ENCODER_HARD : Constants.EncoderMode.ENCODER_SOFT;
        saveData(current_encoderMode);
        //摄像头的视频尺寸大小改变时
        if (current_resolution != resolution) {
            handler.onCameraPreviewChanged();
        } else {
            if (current_encoderMode != encoderMode || current_frameRate != frameRate || current_bitRate != bitRate) {
                handler.onEncoderSettingChanged();
            }
        }
    }

    /**
     * Width and height are passed in that order, so the resource's placeholders must expect them
     * in that order.
     */
    @Override
    public CharSequence formatResolution(@NonNull Constants.Resolution resolution) {
        return String.format(format_resolution, resolution.getWidth(), resolution.getHeight());
    }

    @Override
    public CharSequence formatFrameRate(@NonNull Constants.FrameRate frameRate) {
        return String.format(format_frameRate, frameRate.getFrameRate());
    }

    @Override
    public CharSequence formatBitRate(@NonNull Constants.BitRate bitRate) {
        return String.format(format_bitRate, bitRate.getBitRate());
    }

    /**
     * Views are found first so initData can fill them. Listeners are attached last, so the
     * setChecked calls during binding do not trigger change callbacks.
     */
    private void initialize(View view) {
        initView(view);
        initData();
        initListeners(view);
    }

    private void initView(View view) {
        tvHardEncoder = view.findViewById(R.id.tv_meeting_room_setting_system_encoder_hard);
        tvSoftEncoder = view.findViewById(R.id.tv_meeting_room_setting_system_encoder_soft);
        tvResolution = view.findViewById(R.id.tv_meeting_room_setting_video_resolution);
        tvFrameRate = view.findViewById(R.id.tv_meeting_room_setting_video_frame_rate);
        tvBitRate = view.findViewById(R.id.tv_meeting_room_setting_video_bit_rate);
        if ("standard".equals("androidTV")) {
            btBack = view.findViewById(R.id.tv_meeting_room_setting_button_back);
        }
    }

    /**
     * Each encoder wrapper acts as both subject and observer, and every subject attaches every
     * observer, including itself, giving four attachments for the two toggles.
     */
    private void initListeners(View view) {
        List<CheckedChangedObserver> observers = new ArrayList<>();
        List<CheckedChangedSubject> subjects = new ArrayList<>();


        EncoderCheckedChangedListener hardCheckedChangedListener = new EncoderCheckedChangedListener(tvHardEncoder, encoderCheckedChangedListener);
        EncoderCheckedChangedListener softCheckedChangedListener = new EncoderCheckedChangedListener(tvSoftEncoder, encoderCheckedChangedListener);

        observers.add(hardCheckedChangedListener);
        observers.add(softCheckedChangedListener);

        subjects.add(hardCheckedChangedListener);
        subjects.add(softCheckedChangedListener);

        for (int i = 0; i < subjects.size(); i++) {
            CheckedChangedSubject subject = subjects.get(i);
            if (subject != null) {
                for (int j = 0; j < observers.size(); j++) {
                    CheckedChangedObserver observer = observers.get(j);
                    if (observer != null) {
                        subject.attachCheckedChangedObserver(observer);
                    }
                }
            }
        }

        // The toast only explains an unsupported device; the disabled state set in tryBindView is
        // what blocks hardware selection.
        tvHardEncoder.setClickable(true);
        tvHardEncoder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!listener.isSupported())
                    Toast.makeText(v.getContext(), R.string.toast_meeting_room_setting_system_encoder_not_support, Toast.LENGTH_SHORT).show();
            }
        });
        tvHardEncoder.setOnCheckedChangeListener(hardCheckedChangedListener);
        tvSoftEncoder.setOnCheckedChangeListener(softCheckedChangedListener);

        // Each chooser gets its dialog title, this fragment as its Formatter for the labels, and
        // the callback that receives the pick.
        view.findViewById(R.id.rl_meeting_room_setting_video_resolution).setOnClickListener(
                new ResolutionChooser(
                        getResources().getString(R.string.meeting_room_setting_video_resolution),
                        this,
                        resolutionOnClickListener
                )
        );
        view.findViewById(R.id.rl_meeting_room_setting_video_frame_rate).setOnClickListener(
                new FrameRateChooser(
                        getResources().getString(R.string.meeting_room_setting_video_frame_rate),
                        this,
                        frameRateOnClickListener
                )
        );
        view.findViewById(R.id.rl_meeting_room_setting_video_bit_rate).setOnClickListener(
                new BitRateChooser(
                        getResources().getString(R.string.meeting_room_setting_video_bit_rate),
                        this,
                        bitRateOnClickListener
                )
        );

        if (btBack != null) {
            btBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MeetingRoomActivity) getActivity()).clear();
                }
            });
        }
    }

    /**
     * Enums are stored by ordinal and read back through valueOf(int), so reordering the constants
     * of any of these enums changes what already-stored values mean. commit writes synchronously.
     */
    private void saveData(@NonNull Constants.EncoderMode mode) {
        preference
                .getEditor()
                .putInt("key.encoder.mode", mode.ordinal())
                .putInt("key.encoder.video.resolution", current_resolution.ordinal())
                .putInt("key.encoder.video.frameRate", current_frameRate.ordinal())
                .putInt("key.encoder.video.bitRate", current_bitRate.ordinal())
                .commit();
    }

    /**
     * Promotes the pending resolution, persists it and broadcasts. Because resolution is updated
     * first, a second call with no new pick sees the values equal and sends nothing.
     */
    @Override
    public void onCameraPreviewChanged() {
        if (current_resolution != resolution) {
            resolution = current_resolution;
            saveData(tvHardEncoder.isChecked() ? Constants.EncoderMode.ENCODER_HARD : Constants.EncoderMode.ENCODER_SOFT);
            Intent intent = new Intent();
            intent.setAction("action.camera.preview.size.changed");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Compares the encoder mode, frame rate and bit rate with their saved values and promotes each
     * one that differs. For example, if only the frame rate goes from 15 to 30, only
     * frameRate_changed becomes true.
     */
    @Override
    public void onEncoderSettingChanged() {
        boolean encoder_changed = false;
        boolean frameRate_changed = false;
        boolean bitRate_changed = false;
        Constants.EncoderMode current_encoderMode = tvHardEncoder.isChecked() ? Constants.EncoderMode.ENCODER_HARD : Constants.EncoderMode.ENCODER_SOFT;
        if (current_encoderMode != encoderMode) {
            encoderMode = current_encoderMode;
            encoder_changed = true;
        }
        if (current_frameRate != frameRate) {
            frameRate = current_frameRate;
            frameRate_changed = true;
        }
        if (current_bitRate != bitRate) {
            bitRate = current_bitRate;
            bitRate_changed = true;
        }
        // Saves and broadcasts only when something differs; the extras tell receivers which
        // parameters changed, so they can apply just those.
        if (encoder_changed || frameRate_changed || bitRate_changed) {
            saveData(current_encoderMode);
            Intent intent = new Intent();
            intent.setAction("action.encoder.parameters.changed");
            intent.putExtra("key.encoder.video.resolution.changed", encoder_changed);
            intent.putExtra("key.encoder.video.frameRate.changed", frameRate_changed);
            intent.putExtra("key.encoder.video.bitRate.changed", bitRate_changed);
            context.sendBroadcast(intent);
        }
    }
}
