/*
 * Combines three optional show/hide listeners, for the options, participants and setting panels,
 * into one. It counts as visible when any listener that is set is visible. show only reveals the
 * options panel. hide closes one panel per call, checking participants, then setting, then
 * options.
 */
package com.gallatec.interactive.ui.adapter.room.options;

import com.gallatec.interactive.ui.widget.InteractiveLayout;

class ShowHideListener implements InteractiveLayout.ShowHideListener {
    private InteractiveLayout.ShowHideListener optionsListener;
    private InteractiveLayout.ShowHideListener participantsListener;
    private InteractiveLayout.ShowHideListener settingListener;
    public ShowHideListener() {
    }

    public InteractiveLayout.ShowHideListener getOptionsListener() {
        return optionsListener;
    }

    public void setOptionsListener(InteractiveLayout.ShowHideListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    public void setParticipantsListener(InteractiveLayout.ShowHideListener participantsListener) {
        this.participantsListener = participantsListener;
    }

    public void setSettingListener(InteractiveLayout.ShowHideListener settingListener) {
        this.settingListener = settingListener;
    }

    @Override
    public boolean isVisible() {
        return (optionsListener != null && optionsListener.isVisible()) ||
               (participantsListener != null && participantsListener.isVisible()) ||
                (settingListener != null && settingListener.isVisible());
    }

    @Override
    public void show() {
        // Skipped when the panel is already visible, so repeated calls do not call show again.
        if (optionsListener != null && !optionsListener.isVisible()) optionsListener.show();
    }

    @Override
    public void hide() {
        // Only the first visible panel in this order is hidden; for example, with participants and
        // options both open, one call hides participants and a second call hides options.
        if (participantsListener != null && participantsListener.isVisible()) {
            participantsListener.hide();
        } else if (settingListener != null && settingListener.isVisible()) {
            settingListener.hide();
        } else if (optionsListener != null && optionsListener.isVisible()) {
            optionsListener.hide();
        }
    }
}
