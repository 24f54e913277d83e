package com.game.app;

import com.badlogic.gdx.utils.Array;
import com.game.app.data.DataEntry;

import onebi.sdk.base.core.Game;
import onebi.sdk.base.storage.ObservableModel;
import onebi.sdk.base.storage.SoundSettings;

/**
 * The game's stored data: the level packs the backend lists and, per pack, the stage shown on its
 * card (the name of the level last played) and the level it opens on; also whether the backend's
 * sound setting has arrived. The sound setting itself is the SDK's SoundSettings.
 */
public class GameData extends ObservableModel {
    /** Fired with the pack's index as the new value when a pack's stage changes. */
    public static final String CURRENT_STAGE = "currentStage";

    public Array<HintStep> levels = new Array<HintStep>();
    private Array<DataEntry> entries = new Array<DataEntry>();
    private boolean soundSetting;

    /** Stored data is written as Json with its class names, so no type needs registering. */
    public static void registerType(Class<?> type) {
    }

    private DataEntry entry(int index) {
        while (entries.size <= index)
            entries.add(new DataEntry());
        return entries.get(index);
    }

    public void setLevels(Array<HintStep> packs) {
        Array<HintStep> old = levels;
        levels = packs;
        changed("levels", old, packs);
    }

    public String getCurrentStage(int index) {
        return entry(index).stage;
    }

    public void setCurrentStage(int index, String stage) {
        entry(index).stage = stage;
        changed(CURRENT_STAGE, index, index);
    }

    public int getSavedLevel(int index) {
        return entry(index).level;
    }

    public void saveLevel(int index, int level) {
        entry(index).level = level;
        save();
    }

    public boolean hasSoundSetting() {
        return soundSetting;
    }

    public boolean isSoundEnabled() {
        return Game.getInstance().getStorage().get(SoundSettings.class).isEnabled();
    }

    public void setSound(boolean enabled) {
        soundSetting = true;
        save();
        Game.getInstance().getStorage().get(SoundSettings.class).setEnabled(enabled);
    }
}
