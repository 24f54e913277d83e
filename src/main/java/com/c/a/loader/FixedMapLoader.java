/*
 * Loads maps through the base loader but resolves every relative reference against one fixed
 * internal map file instead of the map actually loaded.
 */
package com.c.a.loader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class FixedMapLoader extends BaseMapLoader {

    public FixedMapLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    // relative paths are always resolved against the bundled map file
    @Override
    protected FileHandle resolveRelative(FileHandle tmxFile, String path) {
        // The incoming map handle is overwritten, so the real map's location never affects
        // resolution.
        tmxFile = Gdx.files.internal("data/graphics/1.tmx");
        return super.resolveRelative(tmxFile, path);
    }
}
