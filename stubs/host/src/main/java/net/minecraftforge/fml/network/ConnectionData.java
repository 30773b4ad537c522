// Stand-in for Forge's ConnectionData: the mod ids a client announced when it connected. The stand-in has no
// handshake: the player list's login sets the list the client announces.
package net.minecraftforge.fml.network;

import java.util.ArrayList;
import java.util.List;

public class ConnectionData {
    private List<String> modList = new ArrayList<>();

    public List<String> getModList() {
        return modList;
    }

    public void setModList(List<String> modList) {
        this.modList = new ArrayList<>(modList);
    }
}
