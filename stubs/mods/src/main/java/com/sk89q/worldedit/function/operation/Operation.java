// Stand-in for WorldEdit's Operation: a task run in steps until it returns no further step.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public interface Operation {
    Operation resume() throws WorldEditException;
}
