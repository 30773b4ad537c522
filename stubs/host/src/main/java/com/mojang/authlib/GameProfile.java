// Stand-in for authlib's GameProfile: a player's id and name.
package com.mojang.authlib;

import java.util.UUID;

/**
 * Unlike authlib, this accepts a null id with a blank name.
 */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameProfile && java.util.Objects.equals(((GameProfile) o).id, id)
                && java.util.Objects.equals(((GameProfile) o).name, name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, name);
    }
}
