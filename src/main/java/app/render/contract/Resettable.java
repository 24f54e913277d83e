package app.render.contract;

/**
 * Для объектов, которые могут быть сброшены в начальное состояние.
 */
public interface Resettable {

    /**
     * Puts back the state that play changed, aiming at the values the constructor set.
     */
    void reset();
}
