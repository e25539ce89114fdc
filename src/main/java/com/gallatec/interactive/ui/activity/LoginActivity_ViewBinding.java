/*
 * Binds LoginActivity's view fields to views found by id and wires the login and net-setting
 * buttons to the activity's click handlers. unbind undoes all of it. The one-argument constructor
 * uses the activity window's decor view as the lookup root. The required lookups throw if a view
 * is missing or has the wrong type. unbind works once; a second call throws because target has
 * been cleared.
 */
package com.gallatec.interactive.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallatec.interactive.R;

import org.bramenix.design.widget.MaterialEditText;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Holds the login button so unbind can clear its click listener; view2131230759 does the same
   * for the net-setting button.
   */
  private View view2131230758;

  private View view2131230759;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.username = Utils.findRequiredViewAsType(source, R.id.et_login_username, "field 'username'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.et_login_password, "field 'password'", EditText.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.et_login_address, "field 'address'", EditText.class);
    target.port = Utils.findRequiredViewAsType(source, R.id.et_login_port, "field 'port'", MaterialEditText.class);
    // One lookup serves both the login field and its click handler. The description names both, so
    // a missing-view error mentions each of them.
    view = Utils.findRequiredView(source, R.id.bt_login, "field 'login' and method 'onLoginClick'");
    target.login = Utils.castView(view, R.id.bt_login, "field 'login'", Button.class);
    view2131230758 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick(p0);
      }
    });
    target.remember = Utils.findRequiredViewAsType(source, R.id.cb_login_remember, "field 'remember'", CheckBox.class);
    target.automatic = Utils.findRequiredViewAsType(source, R.id.cb_login_automatic, "field 'automatic'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.bt_login_net_setting, "method 'onNetClick'");
    view2131230759 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNetClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target first is what makes a second unbind fail with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.username = null;
    target.password = null;
    target.address = null;
    target.port = null;
    target.login = null;
    target.remember = null;
    target.automatic = null;

    // Removing the listeners drops the click handlers' references to the activity, and the stored
    // views are then released.
    view2131230758.setOnClickListener(null);
    view2131230758 = null;
    view2131230759.setOnClickListener(null);
    view2131230759 = null;
  }
}
