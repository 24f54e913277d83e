/*
 * Declares the game's sound and music files as static asset constants and gathers them into the
 * SOUNDS and MUSIC arrays, whose order gives each asset its index; the arrays come after the
 * constants because static fields are initialised in textual order.
 */
package com.game.app;

import onebi.sdk.gdx.audio.AudioAssets.MusicAsset;
import onebi.sdk.gdx.audio.AudioAssets.SoundAsset;

/** The game's sounds and music; the splash screen loads SOUNDS and MUSIC. */
public class GameResources {
    /**
     * Named in lower case unlike the rest, and placed first in SOUNDS, at index 0.
     */
    public static final SoundAsset click = new SoundAsset("data/sounds/click.ogg");
    /**
     * EFFECT_0 to EFFECT_19 follow their file numbers; in SOUNDS each EFFECT_n sits at index n + 1
     * behind click, so EFFECT_4 is SOUNDS[5].
     */
    public static final SoundAsset EFFECT_0 = new SoundAsset("data/sounds/effect0.ogg");
    public static final SoundAsset EFFECT_1 = new SoundAsset("data/sounds/effect1.ogg");
    public static final SoundAsset EFFECT_2 = new SoundAsset("data/sounds/effect2.ogg");
    public static final SoundAsset EFFECT_3 = new SoundAsset("data/sounds/effect3.ogg");
    public static final SoundAsset EFFECT_4 = new SoundAsset("data/sounds/effect4.ogg");
    public static final SoundAsset EFFECT_5 = new SoundAsset("data/sounds/effect5.ogg");
    public static final SoundAsset EFFECT_6 = new SoundAsset("data/sounds/effect6.ogg");
    public static final SoundAsset EFFECT_7 = new SoundAsset("data/sounds/effect7.ogg");
    public static final SoundAsset EFFECT_8 = new SoundAsset("data/sounds/effect8.ogg");
    public static final SoundAsset EFFECT_9 = new SoundAsset("data/sounds/effect9.ogg");
    public static final SoundAsset EFFECT_10 = new SoundAsset("data/sounds/effect10.ogg");
    public static final SoundAsset EFFECT_11 = new SoundAsset("data/sounds/effect11.ogg");
    public static final SoundAsset EFFECT_12 = new SoundAsset("data/sounds/effect12.ogg");
    public static final SoundAsset EFFECT_13 = new SoundAsset("data/sounds/effect13.ogg");
    public static final SoundAsset EFFECT_14 = new SoundAsset("data/sounds/effect14.ogg");
    public static final SoundAsset EFFECT_15 = new SoundAsset("data/sounds/effect15.ogg");
    public static final SoundAsset EFFECT_16 = new SoundAsset("data/sounds/effect16.ogg");
    public static final SoundAsset EFFECT_17 = new SoundAsset("data/sounds/effect17.ogg");
    public static final SoundAsset EFFECT_18 = new SoundAsset("data/sounds/effect18.ogg");
    public static final SoundAsset EFFECT_19 = new SoundAsset("data/sounds/effect19.ogg");

    /** The menu's music. */
    public static final MusicAsset MENU_MUSIC = new MusicAsset("data/music/menu.ogg");
    /** The play screen's music. */
    public static final MusicAsset TUTORIAL_MUSIC = new MusicAsset("data/music/tutorial.ogg");
    /**
     * TRACK_0 to TRACK_15 follow their file numbers; in MUSIC each TRACK_n sits at index n + 2
     * behind the menu and tutorial music, so TRACK_3 is MUSIC[5].
     */
    public static final MusicAsset TRACK_0 = new MusicAsset("data/music/track0.ogg");
    public static final MusicAsset TRACK_1 = new MusicAsset("data/music/track1.ogg");
    public static final MusicAsset TRACK_2 = new MusicAsset("data/music/track2.ogg");
    public static final MusicAsset TRACK_3 = new MusicAsset("data/music/track3.ogg");
    public static final MusicAsset TRACK_4 = new MusicAsset("data/music/track4.ogg");
    public static final MusicAsset TRACK_5 = new MusicAsset("data/music/track5.ogg");
    public static final MusicAsset TRACK_6 = new MusicAsset("data/music/track6.ogg");
    public static final MusicAsset TRACK_7 = new MusicAsset("data/music/track7.ogg");
    public static final MusicAsset TRACK_8 = new MusicAsset("data/music/track8.ogg");
    public static final MusicAsset TRACK_9 = new MusicAsset("data/music/track9.ogg");
    public static final MusicAsset TRACK_10 = new MusicAsset("data/music/track10.ogg");
    public static final MusicAsset TRACK_11 = new MusicAsset("data/music/track11.ogg");
    public static final MusicAsset TRACK_12 = new MusicAsset("data/music/track12.ogg");
    public static final MusicAsset TRACK_13 = new MusicAsset("data/music/track13.ogg");
    public static final MusicAsset TRACK_14 = new MusicAsset("data/music/track14.ogg");
    public static final MusicAsset TRACK_15 = new MusicAsset("data/music/track15.ogg");

    /**
     * Holds all 21 sound constants of this class, click and then the effects in number order; a
     * new sound constant has to be added here too to be loaded with the rest.
     */
    public static final SoundAsset[] SOUNDS = {
            click, EFFECT_0, EFFECT_1, EFFECT_2, EFFECT_3, EFFECT_4, EFFECT_5, EFFECT_6, EFFECT_7,
            EFFECT_8, EFFECT_9, EFFECT_10, EFFECT_11, EFFECT_12, EFFECT_13, EFFECT_14, EFFECT_15,
            EFFECT_16, EFFECT_17, EFFECT_18, EFFECT_19
    };

    /**
     * Holds all 18 music constants: the menu music, the tutorial music, then TRACK_0 to TRACK_15;
     * inserting an entry before a track shifts the index of every later track.
     */
    public static final MusicAsset[] MUSIC = {
            MENU_MUSIC, TUTORIAL_MUSIC, TRACK_0, TRACK_1, TRACK_2, TRACK_3, TRACK_4, TRACK_5,
            TRACK_6, TRACK_7, TRACK_8, TRACK_9, TRACK_10, TRACK_11, TRACK_12, TRACK_13, TRACK_14,
            TRACK_15
    };
}
