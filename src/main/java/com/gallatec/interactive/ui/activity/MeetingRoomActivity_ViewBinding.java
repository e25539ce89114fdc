/*
 * Binds MeetingRoomActivity's root and dynamicLayout fields to views found by id under a source
 * view, and clears them on unbind. The one-argument constructor searches the activity's decor
 * view. unbind may run only once per binding, because it nulls target and a second call throws.
 */
package com.gallatec.interactive.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallatec.interactive.R;
import com.gallatec.interactive.ui.widget.DynamicLayout;
import com.gallatec.interactive.ui.widget.InteractiveLayout;

public class MeetingRoomActivity_ViewBinding implements Unbinder {
  private MeetingRoomActivity target;

  @UiThread
  public MeetingRoomActivity_ViewBinding(MeetingRoomActivity target) {
    // The decor view spans the whole window, so the layout must already be set or the required
    // lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MeetingRoomActivity_ViewBinding(MeetingRoomActivity target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.fl_meeting_room_root, "field 'root'", InteractiveLayout.class);
    target.dynamicLayout = Utils.findRequiredViewAsType(source, R.id.dl_meeting_room_preview_container, "field 'dynamicLayout'", DynamicLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeetingRoomActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind fail on the check above.
    this.target = null;

    target.root = null;
    target.dynamicLayout = null;
  }
}
