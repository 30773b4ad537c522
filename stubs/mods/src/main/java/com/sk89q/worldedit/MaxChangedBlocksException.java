// Stand-in for WorldEdit's MaxChangedBlocksException: thrown when an edit session passes its block limit.
package com.sk89q.worldedit;

public class MaxChangedBlocksException extends WorldEditException {
    public MaxChangedBlocksException(int maxBlocks) {
        super("Max blocks changed in an operation reached (" + maxBlocks + ").");
    }
}
