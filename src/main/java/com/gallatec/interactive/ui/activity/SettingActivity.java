/*
 * Settings screen that shows and stores the automatic-login switch and offers logout for the
 * current Interactive user. After views are bound, initData looks up the user, first in the
 * launching intent and then in saved state. Without a user the activity finishes. The switch
 * starts from the stored preference and is written back in onDestroy. onSaveInstanceState stores
 * the user under the same key that initData reads. Logout opens LoginActivity in a fresh task.
 */
package com.gallatec.interactive.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallatec.interactive.R;
import com.gallatec.interactive.app.AppActivity;
import com.gallatec.interactive.lifecycle.authz.CredentialsObserver;
import com.gallatec.interactive.lifecycle.authz.DefaultCredentialsHandler;
import com.gallatec.meeting.interactive.Interactive;

import org.bramenix.core.utils.Preference;
import org.bramenix.design.widget.SwitchButton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设置
 */
public class SettingActivity extends AppActivity {
    private static final Logger logger = LoggerFactory.getLogger(SettingActivity.class);
    /**
     * logout
     */
    @BindView(R.id.bt_setting_logout)
    Button logout;
    @BindView(R.id.sb_setting_login_automatic)
    SwitchButton automatic;
    @BindView(R.id.activity_setting_relativeLayout)
    RelativeLayout relativeLayout;

    /**
     * Created only once a user is found, so saveData treats null as "initData finished early".
     */
    private Preference preference;

    private Interactive interactive;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.setting_title);
        }
        setContentView(R.layout.activity_setting);
        // Views must be bound before initialize, because initData sets the switch state.
        ButterKnife.bind(this);
        initialize(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("democustomer".equals("androidTV")){
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (automatic.isChecked()){
                        automatic.setChecked(false);
                    }else {
                        automatic.setChecked(true);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("app.bundle.identity", interactive);
    }

    private void initialize(@Nullable Bundle savedInstanceState) {
        initData(savedInstanceState);
    }

    private void initData(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        Interactive user = intent == null ? null : (Interactive) intent.getSerializableExtra("app.bundle.identity");
        // The intent extra wins. The saved bundle is read only when the intent has no user, so a
        // restored activity still finds the user kept by onSaveInstanceState.
        if (user == null) user = savedInstanceState == null ? null : (Interactive) savedInstanceState.getSerializable("app.bundle.identity");
        if (user == null) {
            if (logger.isDebugEnabled()) logger.debug("Nullable user object");
            // finish does not stop onCreate, and the fields stay null, so later callbacks must
            // tolerate a null interactive and preference.
            finish();
        }else {
            this.interactive = user;
            preference = new Preference(this);
            // A missing key reads as false, so automatic login starts off.
            automatic.setChecked(preference.getBoolean("key.app.login.automatic", false));
            getLifecycle().addObserver(new CredentialsObserver(new DefaultCredentialsHandler(this, interactive)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button closes this screen and reports the item as handled.
                result = true;
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @OnClick(R.id.bt_setting_logout)
    protected void onLogoutClick(View view) {
        if (interactive != null) {
            // The login screen is opened whether or not a user was present.
            interactive.logout(null);
        }
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so back cannot
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("app.bundle.login.automatic.disable", true);
        startActivity(intent);
    }

    private void saveData(){
        // preference is only set once a user object was found
        if (preference == null) {
            return;
        }
        // The switch state at destruction is written synchronously.
        preference.getEditor().putBoolean("key.app.login.automatic", automatic.isChecked()).commit();
    }
}
