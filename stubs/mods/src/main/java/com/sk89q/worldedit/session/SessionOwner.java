// Stand-in for WorldEdit's SessionOwner: whoever a LocalSession belongs to, known by UUID.
package com.sk89q.worldedit.session;

import java.util.UUID;

public interface SessionOwner {
    UUID getUniqueId();
}
