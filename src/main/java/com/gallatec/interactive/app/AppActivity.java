package com.gallatec.interactive.app;

import android.os.Build;
import android.view.View;

import com.gallatec.interactive.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Base of the app's activities: an AppCompat activity with lifecycle-bound Rx streams. As a focus
 * listener it frames the focused view, for devices driven by a remote control.
 */
public class AppActivity extends RxAppCompatActivity implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            v.setForeground(hasFocus ? getResources().getDrawable(R.drawable.focus_frame_null, getTheme()) : null);
        }
    }
}
