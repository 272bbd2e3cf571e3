/*
 * Returns a new SceneManager on every call; none is shared, so each one needs its own init.
 */
package com.business.scene.common;

public class SceneManagerFactory {
    public static SceneManager create() {
        return new SceneManager();
    }
}
