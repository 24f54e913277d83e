package com.c.a.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.Array;

/**
 * libGDX's tmx loader whose relative paths (tilesets, their images, image layers) are resolved by
 * the overridable resolveRelative. libGDX resolves them with a static method against the folder of
 * the map, so the map is handed to it as a file whose folder is resolveRelative(tmxFile, "").
 */
public class BaseMapLoader extends TmxMapLoader {

    public BaseMapLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    protected FileHandle resolveRelative(FileHandle tmxFile, String path) {
        return getRelativeFileHandle(tmxFile, path);
    }

    private FileHandle relativeTo(final FileHandle tmxFile) {
        return new FileHandle(tmxFile.file(), tmxFile.type()) {
            @Override
            public FileHandle parent() {
                return resolveRelative(tmxFile, "");
            }
        };
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle tmxFile, Parameters parameter) {
        return super.getDependencies(fileName, relativeTo(tmxFile), parameter);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle tmxFile, Parameters parameter) {
        super.loadAsync(manager, fileName, relativeTo(tmxFile), parameter);
    }
}
