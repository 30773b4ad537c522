// Stand-in for Brigadier's Message: any text that a command error or tooltip shows.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
