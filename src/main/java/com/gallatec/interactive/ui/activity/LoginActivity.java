/*
 * Login screen that fills its fields from stored preferences and enables the login button only
 * while username, password, address and port are non-empty and the port is valid. onCreate binds
 * the views, then initialize requests permissions, loads stored data (which may start an automatic
 * login), sets the address/port visibility and attaches the validators, in that order. A login
 * first needs the overlay permission and sends the user to settings when it is missing. Otherwise
 * it builds a User for the entered address and port and logs in. Success saves the entered values
 * and opens the meeting list with the User as an extra; failure shows a toast.
 */
package com.gallatec.interactive.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.gallatec.interactive.R;
import com.gallatec.interactive.app.AppActivity;
import com.gallatec.interactive.app.Loggable;
import com.gallatec.interactive.core.ThreadPool;
import com.gallatec.meeting.EntityResponseListener;
import com.gallatec.meeting.authz.DefaultUserBuilder;
import com.gallatec.meeting.authz.User;
import com.gallatec.meeting.authz.UserBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function4;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.bramenix.core.utils.NetUtil;
import org.bramenix.core.utils.Preference;
import org.bramenix.core.utils.Transition;
import org.bramenix.design.widget.EditTextValidator;
import org.bramenix.design.widget.MaterialEditText;
import org.bramenix.rxpermisson.RxPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginActivity extends AppActivity {
    /**
     * Used only to log login errors, and only at debug level.
     */
    private static final Logger logger = LoggerFactory.getLogger(LoginActivity.class);

    /**
     * Created in initData; adjustNetVisibility reads it, so initData has to run before initViews.
     */
    private Preference preference;
    /**
     * Configured in initData and reset in onDestroy.
     */
    private Loggable loggable;

    @BindView(R.id.et_login_username)
    EditText username;

    @BindView(R.id.et_login_password)
    EditText password;

    @BindView(R.id.et_login_address)
    EditText address;

    @BindView(R.id.et_login_port)
    MaterialEditText port;

    @BindView(R.id.bt_login)
    Button login;

    @BindView(R.id.cb_login_remember)
    CheckBox remember;

    @BindView(R.id.cb_login_automatic)
    CheckBox automatic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // The bound view fields are null until this call, so it must come before setFocus and
        // initialize.
        ButterKnife.bind(this);

        if ("vendor".equals("androidTV")) {
            setFocus();
        }

        initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loggable != null) {
            loggable.reset();
        }
    }

    private void initialize() {
        // Order matters: initViews needs the preference created by initData. An automatic login in
        // initData starts before the validation subscription in initObserver exists.
        requestPermissions();
        initData();
        initViews();
        initObserver();
    }

    private void setFocus(){
        username.setOnFocusChangeListener(this);
        password.setOnFocusChangeListener(this);
        address.setOnFocusChangeListener(this);
        port.setOnFocusChangeListener(this);
        login.setOnFocusChangeListener(this);
        remember.setOnFocusChangeListener(this);
        automatic.setOnFocusChangeListener(this);
    }

    private void requestPermissions() {
        String[] permissions = {Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        RxPermissions rxPermissions = new RxPermissions(this);
        // The result arrives asynchronously on the main thread; the rest of initialize runs
        // without waiting for it.
        rxPermissions.request(permissions)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean accessed) throws Exception {
                        // A null result counts as denied, the same as false.
                        boolean denied = accessed == null || !accessed;
                        if (denied) {
                            // Go to exit application
                            showPermissionNotGrantedDialog();
                        }
                    }
                });
    }

    private void initData() {
        loggable = new Loggable(this);
        loggable.configure();

        preference = new Preference(this);
        // init username
        int user = preference.getInt("key.user.username", -1);
        username.setText(user == -1 ? "" : String.valueOf(user));
        // init password
        boolean isRemember = preference.getBoolean("key.app.remember", false);
        // The stored password is only restored when the remember flag was saved as true.
        if (isRemember) {
            password.setText(preference.getString("key.user.password", ""));
        }
        // init address
        address.setText(preference.getString("key.server.address", ""));
        // init port
        int val = preference.getInt("key.server.port", -1);
        port.setText(val == -1 ? "" : String.valueOf(val));
        // init remember
        remember.setChecked(preference.getBoolean("key.app.remember", false));
        // init automatic login if necessary
        automatic.setChecked(preference.getBoolean("key.app.login.automatic", false));

        // init login
        boolean usernameEmpty = TextUtils.isEmpty(username.getText());
        boolean passwordEmpty = TextUtils.isEmpty(password.getText());
        boolean addressEmpty = TextUtils.isEmpty(address.getText());
        boolean portEmpty = TextUtils.isEmpty(port.getText());
        // Same rule as the combineLatest function in initObserver, computed once here so the
        // automatic-login check below can use it right away.
        login.setEnabled(!usernameEmpty && !passwordEmpty && !addressEmpty && !portEmpty && NetUtil.isValidPort(port.getText()));
        // For example, stored values for all four fields, a valid port and a saved automatic flag
        // start a login during onCreate, unless the launching intent disables it.
        if (automatic.isChecked() && login.isEnabled()) {
            // Login automatically unless it is disabled
            if (!isAutomaticDisabled()) {
                onLoginClick(login);
            }
        }
    }

    /**
     * Determines whether need disable automatic login.
     *
     * @return Returns true if need disable automatic and false otherwise
     */
    private boolean isAutomaticDisabled() {
        // No intent or no extra leaves this false, so automatic login is allowed by default.
        boolean disable = false;

        Intent intent = getIntent();
        if (intent != null) {
            disable = intent.getBooleanExtra("app.bundle.login.automatic.disable", false);
        }

        return disable;
    }

    private void initViews() {
        setNetVisibility(adjustNetVisibility());
    }

    private void initObserver() {
        port.addValidator(new EditTextValidator() {

            @Override
            public boolean isValid(@NonNull CharSequence text, boolean changed) {
                // An empty port counts as valid so the field shows no error while empty. The
                // button still stays disabled, because the combineLatest rule below requires a
                // non-empty port.
                return TextUtils.isEmpty(text)
                        || NetUtil.isValidPort(text.toString());
            }

            @Override
            @Nullable
            public String getErrorMessage() {
                return getResources().getString(R.string.error_login_invalid_port);
            }
        });
        // combineLatest emits only after each of the four text sources has emitted.
        // RxTextView.textChanges emits the current text on subscribe, so the button state is
        // recomputed at once and then on every edit.
        Observable.combineLatest(RxTextView.textChanges(username), RxTextView.textChanges(password),
                RxTextView.textChanges(address), RxTextView.textChanges(port),
                new Function4<CharSequence, CharSequence, CharSequence, CharSequence, Boolean>() {

                    @Override
                    public Boolean apply(CharSequence username, CharSequence password, CharSequence address, CharSequence port) throws Exception {
                        return !TextUtils.isEmpty(username)
                                && !TextUtils.isEmpty(password)
                                && !TextUtils.isEmpty(address)
                                && !TextUtils.isEmpty(port)
                                && NetUtil.isValidPort(port);
                    }
                })
                .compose(this.<Boolean>bindToLifecycle())
                .subscribe(new Consumer<Boolean>() {

                    @Override
                    public void accept(Boolean enabled) throws Exception {
                        login.setEnabled(enabled);
                    }
                });
    }

    /**
     * Toggles visibility: VISIBLE becomes GONE, and anything else becomes VISIBLE.
     */
    @OnClick(R.id.bt_login_net_setting)
    protected void onNetClick(View view) {
        // Resets the visibility of address and port
        setNetVisibility(address.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.bt_login)
    protected void onLoginClick(View view) {

        // Checked before anything else. When it fails, no login is attempted and the user has to
        // tap again after granting the permission.
        if(!hasOverlayPermission()) {
            Toast.makeText(this, "请开启悬浮权限！", Toast.LENGTH_LONG).show();
            openSetting();
            return;
        }

        // Internal data holder
        // For RxJava thread switch in memory
        final class UserBundle {
            protected User user = null;
            protected boolean success = false;
        }

        ObservableOnSubscribe<UserBundle> onSubscribe = new ObservableOnSubscribe<UserBundle>() {

            @Override
            public void subscribe(final ObservableEmitter<UserBundle> emitter) throws Exception {
                // Uses default implementation of UserBuilder instead
                UserBuilder builder = new DefaultUserBuilder(LoginActivity.this, ThreadPool.getExecutorFactory());
                final User user = builder.setAddress(address.getText().toString())
                        .setPort(Integer.valueOf(port.getText().toString()))
                        .build();
                user.login(Integer.valueOf(username.getText().toString()), password.getText().toString(), new EntityResponseListener<Boolean>() {

                    @Override
                    public void onFailed(Exception exception) {
                        emitter.onError(exception);
                        // RxJava ignores onComplete after onError, since the stream has already
                        // terminated.
                        emitter.onComplete();
                    }

                    @Override
                    public void onSuccess(@Nullable Boolean success) {
                        UserBundle bundle = new UserBundle();
                        bundle.user = user;
                        // A null result is treated as a failed login.
                        bundle.success = success == null ? false : success.booleanValue();
                        emitter.onNext(bundle);
                        emitter.onComplete();
                    }
                });
            }
        };

        // Uses RxJava to login
        Observable.create(onSubscribe)
                .compose(this.<UserBundle>bindToLifecycle())
                .debounce(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserBundle>() {

                    // Each click builds its own stream, which emits at most one item, so debounce
                    // only acts within that single stream. observeOn makes this consumer run on
                    // the main thread, where the toast and activity start happen.
                    @Override
                    public void accept(UserBundle bundle) throws Exception {
                        // A null bundle or a false flag takes the same failure toast as the error
                        // path. Data is saved before the meeting list is started.
                        if (bundle != null && bundle.success) {
                            // Saves all data
                            saveData();
                            // Go to login successfully and makes animation
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, MeetingListActivity.class);
                            intent.putExtra("app.bundle.identity", bundle.user);
                            startActivity(intent);
                            Transition.fades(LoginActivity.this);
                        } else {
                            Toast.makeText(LoginActivity.this, R.string.toast_login_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(LoginActivity.this, R.string.toast_login_failed, Toast.LENGTH_SHORT).show();

                        // The guard skips building the log call unless debug logging is enabled.
                        if (logger.isDebugEnabled()) {
                            logger.debug("Login failed", throwable);
                        }
                    }
                });
    }

    /**
     * When the fields are shown, focus goes to the username and down-navigation from the password
     * leads to the address. When hidden, it skips straight to the login button.
     */
    private void setNetVisibility(int visibility) {
        address.setVisibility(visibility);
        port.setVisibility(visibility);

        // Adjusts focus position
        if (visibility == View.VISIBLE) {
            username.requestFocus();
            password.setNextFocusDownId(R.id.et_login_address);
        } else {
            password.setNextFocusDownId(R.id.bt_login);
        }
    }

    /**
     * Hides the fields only when both an address and a port are stored. For example, an empty
     * stored address gives VISIBLE, so the user can enter one.
     */
    private int adjustNetVisibility() {
        return !TextUtils.isEmpty(preference.getString("key.server.address", ""))
                && preference.getInt("key.server.port", -1) != -1 ? View.GONE : View.VISIBLE;
    }

    private void saveData() {
        // Username and port are stored as ints to match the getInt reads in initData. Both parse
        // calls rely on values that already passed the login.
        preference.getEditor()
                .putString("key.server.address", address.getText().toString())
                .putInt("key.server.port", Integer.valueOf(port.getText().toString()))
                .putInt("key.user.username", Integer.valueOf(username.getText().toString()))
                .putBoolean("key.app.remember", remember.isChecked())
                .putBoolean("key.app.login.automatic", automatic.isChecked());
        // Unchecking remember removes the stored password, so the next start shows an empty
        // password field.
        if (remember.isChecked()) {
            preference.putString("key.user.password", password.getText().toString());
        } else {
            preference.remove("key.user.password");
        }
        preference.commit();
    }

    /**
     * The dialog cannot be cancelled; its only button finishes the activity.
     */
    private void showPermissionNotGrantedDialog() {
        // Construct dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.error_primary_permission_not_granted)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 获取是否开启悬浮窗权限
     **/
    private boolean hasOverlayPermission() {
        // Before Android M the overlay permission is not a user setting, so it counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(getApplicationContext());
        } else {
            return true;
        }
    }

    //打开悬浮窗设置
    public void openSetting() {
        // The action constant is read by reflection. If the field is missing, or no activity
        // handles the intent, the exception falls through to the manual-steps dialog below.
        Class<Settings> settings = Settings.class;
        try {
            Field action = settings.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
            Intent intent = new Intent(action.get(null).toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package URI opens the settings page for this app specifically.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // Fallback dialog listing manual steps. Its button first tries a vendor-specific
            // permission editor activity.
            dialog.setTitle("请开启悬浮框")
                    .setMessage("进入应用管理页面之后：\n" +
                            " 1. 点击->权限 \n" +
                            " 2. 点击->设置单项权限 \n" +
                            " 3. 点击->悬浮框开关 ")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    try {
                                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                        intent.setClassName("com.miui.securitycenter",
                                                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                                        intent.putExtra("extra_pkgname", getPackageName());
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e2) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                }
                            }
                    );
            dialog.create().show();
        }
    }
}
