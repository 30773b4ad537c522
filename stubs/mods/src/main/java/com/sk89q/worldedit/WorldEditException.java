// Stand-in for WorldEdit's WorldEditException: the base of its checked errors.
package com.sk89q.worldedit;

public class WorldEditException extends Exception {
    public WorldEditException(String message) {
        super(message);
    }
}
