/*
 * Scales authored pixel sizes by the atlas zoom, never above the authored size and never below 2.
 * scaledEven and frameSize round to even sizes; for example, radius 7, padding 3 and zoom 0.5 give
 * round(17*0.5/2)*2=8.
 */
package ru.talrara.client.progression;

final class AtlasZoomRules {
    private AtlasZoomRules() {
    }

    static int scaled(int authoredPixels, double zoom) {
        return Math.max(2, Math.min(authoredPixels, (int) Math.round(authoredPixels * zoom)));
    }

    static int scaledEven(int authoredPixels, double zoom) {
        int maximum = Math.max(2, authoredPixels - (authoredPixels & 1));
        int scaled = (int) Math.round(authoredPixels * zoom / 2.0D) * 2;
        return Math.max(2, Math.min(maximum, scaled));
    }

    static int frameSize(int authoredRadius, int authoredPadding, double zoom) {
        return scaledEven(authoredRadius * 2 + authoredPadding, zoom);
    }
}
