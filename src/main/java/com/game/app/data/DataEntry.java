package com.game.app.data;

/** What GameData stores per level pack: the stage shown on its card and the level it opens on. */
public class DataEntry {
    public String stage = "1-1";
    public int level;
}
