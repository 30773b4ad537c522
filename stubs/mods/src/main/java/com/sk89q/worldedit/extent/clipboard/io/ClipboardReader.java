// Stand-in for WorldEdit's ClipboardReader: reads a clipboard from the stream it was made for.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.Clipboard;

import java.io.Closeable;
import java.io.IOException;

public interface ClipboardReader extends Closeable {
    Clipboard read() throws IOException;
}
