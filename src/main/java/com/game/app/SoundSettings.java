/*
 * JSON form of the server's sound setting; a reply without a "sound" key reads as false.
 */
package com.game.app;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class SoundSettings implements Json.Serializable {
    public boolean sound;

    @Override
    public void write(Json json) {
        json.writeValue("sound", sound);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        sound = json.readValue("sound", boolean.class, false, jsonData);
    }
}
