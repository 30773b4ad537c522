// Stand-in for WorldEdit's BaseBlock: a block state in its string form, e.g. "minecraft:stone".
package com.sk89q.worldedit.world.block;

public final class BaseBlock {
    public static final BaseBlock AIR = new BaseBlock("minecraft:air");

    private final String state;

    public BaseBlock(String state) {
        this.state = state;
    }

    public String getAsString() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BaseBlock other && other.state.equals(state);
    }

    @Override
    public int hashCode() {
        return state.hashCode();
    }

    @Override
    public String toString() {
        return state;
    }
}
