/*
 * The atlas key closes the atlas only while search is unfocused, so it can still be typed.
 */
package ru.talrara.client.progression;

final class AtlasSearchInputGuard {
    private AtlasSearchInputGuard() {
    }

    static boolean shouldCloseFromAtlasKey(boolean searchFocused, boolean atlasKeyPressed) {
        return atlasKeyPressed && !searchFocused;
    }
}
