// Stand-in for WorldEdit's BuiltInClipboardFormat: the Sponge schematic format (gzip NBT, version 2).
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public enum BuiltInClipboardFormat {
    SPONGE_SCHEMATIC;

    public ClipboardReader getReader(InputStream input) throws IOException {
        return new SpongeSchematicReader(input);
    }

    public ClipboardWriter getWriter(OutputStream output) throws IOException {
        return new SpongeSchematicWriter(output);
    }
}
