package app.render.contract;

/**
 * The block a pickup rises out of: pickups take their start position from it.
 */
public interface PlayerCharacter {
}
