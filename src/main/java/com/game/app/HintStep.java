package com.game.app;

/**
 * One level pack as the backend's list gives it: the local file, where to download it, its SHA-1,
 * the lives the player starts it with (slot), its world count and whether it starts unlocked.
 */
public class HintStep {
    public String path;
    public String url;
    public String sha1;
    public int slot;
    public int worlds;
    public boolean unlocked;
}
