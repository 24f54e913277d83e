// Stands in for the Spriter runtime's libGDX glue, served nowhere: a Spriter resource loader
// that takes each sprite from a TextureAtlas, as the region named prefix + the file's name.
package com.brashmonkey.spriter.gdx;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.FileReference;
import com.brashmonkey.spriter.Loader;

public class LibGdxAtlasLoader extends Loader<Sprite> {
    private final TextureAtlas atlas;
    private final String prefix;

    public LibGdxAtlasLoader(Data data, TextureAtlas atlas, String prefix) {
        super(data);
        this.atlas = atlas;
        this.prefix = prefix;
    }

    @Override
    protected Sprite loadResource(FileReference ref) {
        return atlas.createSprite(prefix + data.getFile(ref).name);
    }
}
