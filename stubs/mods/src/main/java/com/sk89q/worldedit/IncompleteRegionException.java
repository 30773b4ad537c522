// Stand-in for WorldEdit's IncompleteRegionException: thrown when a session has no selection in the asked world.
package com.sk89q.worldedit;

public class IncompleteRegionException extends WorldEditException {
    public IncompleteRegionException() {
        super("Make a region selection first.");
    }
}
