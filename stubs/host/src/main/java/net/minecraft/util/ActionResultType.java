// Stand-in for Minecraft's ActionResultType: the outcome of a use or click.
package net.minecraft.util;

public enum ActionResultType {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    public boolean func_226246_a_() {
        return this == SUCCESS || this == CONSUME;
    }

    /** SUCCESS on the client, CONSUME on the server. */
    public static ActionResultType func_233537_a_(boolean isClient) {
        return isClient ? SUCCESS : CONSUME;
    }
}
