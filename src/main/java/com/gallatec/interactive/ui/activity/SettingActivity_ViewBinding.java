/*
 * Binds SettingActivity's logout button, auto-login switch and root RelativeLayout into its
 * fields, and sends clicks on the button to onLogoutClick. unbind clears the fields and the click
 * listener, after which this binding cannot be used again.
 */
package com.gallatec.interactive.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallatec.interactive.R;

import org.bramenix.design.widget.SwitchButton;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private SettingActivity target;

  /**
   * Kept so unbind can take the click listener off the same view.
   */
  private View view2131230762;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Looks views up from the window's decor view, so the activity's content view must be set
    // before this runs, or the lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the text names the field and method for that
    // error message.
    view = Utils.findRequiredView(source, R.id.bt_setting_logout, "field 'logout' and method 'onLogoutClick'");
    target.logout = Utils.castView(view, R.id.bt_setting_logout, "field 'logout'", Button.class);
    view2131230762 = view;
    // The debouncing listener ignores a click that comes before the previous one has been handled,
    // so a fast double tap calls onLogoutClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClick(p0);
      }
    });
    target.automatic = Utils.findRequiredViewAsType(source, R.id.sb_setting_login_automatic, "field 'automatic'", SwitchButton.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.activity_setting_relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logout = null;
    target.automatic = null;
    target.relativeLayout = null;

    // Removing the listener keeps the view from holding on to the activity through the anonymous
    // class.
    view2131230762.setOnClickListener(null);
    view2131230762 = null;
  }
}
