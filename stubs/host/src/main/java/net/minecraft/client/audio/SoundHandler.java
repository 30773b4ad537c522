// Stand-in for Minecraft's SoundHandler: playing a sound plays nothing; the sounds played are
// recorded, in order, for the client to check.
package net.minecraft.client.audio;

import java.util.ArrayList;
import java.util.List;

public class SoundHandler {
    private final List<ISound> played = new ArrayList<>();

    public void func_147682_a(ISound sound) {
        played.add(sound);
    }

    /** The sounds played since the list was last cleared, oldest first; the client clears it. */
    public List<ISound> playedSounds() {
        return played;
    }
}
