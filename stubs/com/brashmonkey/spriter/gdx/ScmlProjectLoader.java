// Stands in for the Spriter runtime's libGDX glue, served nowhere: the AssetManager loader that
// reads a Spriter .scml project (com.brashmonkey.spriter.SCMLReader) into its Data, scaled by
// the parameter's scale.
package com.brashmonkey.spriter.gdx;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.Entity;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.SCMLReader;
import com.brashmonkey.spriter.Timeline;
import com.brashmonkey.spriter.XmlReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class ScmlProjectLoader extends AsynchronousAssetLoader<Data, ScmlProjectLoader.SpriterProjectParameter> {
    private Data data;

    public ScmlProjectLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, SpriterProjectParameter parameter) {
        final float scale = parameter == null ? 1 : parameter.scale;
        data = new SCMLReader(file.readString("UTF-8")) {
            @Override
            protected void loadAnimations(ArrayList<XmlReader.Element> animations, Entity entity) {
                super.loadAnimations(animations, entity);
                for (int i = 0; i < entity.animations(); i++) scaleRoots(entity.getAnimation(i), scale);
            }
        }.getData();
    }

    /** Scales the keys that hang from the root (their children follow through the root's scale). */
    private static void scaleRoots(Animation animation, float scale) {
        Set<Timeline.Key.Object> done = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Mainline.Key key : animation.mainline.keys) {
            for (int i = 0; key.getBoneRef(i) != null; i++) scaleRoot(animation, key.getBoneRef(i), scale, done);
            for (int i = 0; key.getObjectRef(i) != null; i++) scaleRoot(animation, key.getObjectRef(i), scale, done);
        }
    }

    private static void scaleRoot(Animation animation, Mainline.Key.BoneRef ref, float scale, Set<Timeline.Key.Object> done) {
        Timeline.Key.Object object = animation.getTimeline(ref.timeline).getKey(ref.key).object();
        if (ref.parent == null && done.add(object)) {
            object.position.scale(scale, scale);
            object.scale.scale(scale, scale);
        }
    }

    @Override
    public Data loadSync(AssetManager manager, String fileName, FileHandle file, SpriterProjectParameter parameter) {
        Data loaded = data;
        data = null;
        return loaded;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, SpriterProjectParameter parameter) {
        return null;
    }

    public static class SpriterProjectParameter extends AssetLoaderParameters<Data> {
        public final float scale;

        public SpriterProjectParameter(float scale) {
            this.scale = scale;
        }
    }
}
