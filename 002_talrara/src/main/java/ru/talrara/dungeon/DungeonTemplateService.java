/*
 * Saves a dungeon's block region as a Sponge schematic file with a properties sidecar, and pastes
 * it back later. The sidecar holds the dungeon's id, its bounds and the schematic's SHA-256
 * checksum. capture and restore do the whole job in one call. captureIncremental and
 * restoreIncremental queue jobs on the shared RESTORES deque, and each tick call advances one job
 * by a bounded slice, round-robin. Every access to the deque synchronizes on it. Restores first
 * check the metadata and the checksum, then remove transient entities, then check that the
 * schematic's dimensions match the slot before any block is placed.
 */
package ru.talrara.dungeon;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.BuiltInClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardWriter;
import com.sk89q.worldedit.forge.ForgeAdapter;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.World;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.function.Consumer;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.item.ArmorStandEntity;
import net.minecraft.entity.item.ExperienceOrbEntity;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.item.TNTEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.projectile.ProjectileEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.fml.loading.FMLPaths;

public final class DungeonTemplateService {
    /**
     * Holds each template as "<id>.schem" and "<id>.meta", plus the temporary files used while
     * writing them.
     */
    private static final Path DIRECTORY =
            FMLPaths.CONFIGDIR.get().resolve("talrara-dungeons").resolve("templates");
    /**
     * A slice stops at 4096 blocks or at about 2 ms, whichever comes first. For example, a
     * 32×32×32 region of 32,768 blocks needs at least 8 slices.
     */
    private static final int BLOCKS_PER_TICK = 4096;
    private static final long SLICE_BUDGET_NANOS = 2_000_000L;
    /**
     * Holds both capture and restore jobs.
     */
    private static final Deque<TemplateJob> RESTORES = new ArrayDeque<>();

    private DungeonTemplateService() {}

    /**
     * The schematic is written to a temporary file and moved over the target before the metadata
     * is written. If the process stops between these steps, the old checksum no longer matches the
     * new file, and validate rejects the template.
     */
    public static void capture(ServerWorld level, DungeonDefinition dungeon) throws Exception {
        Files.createDirectories(DIRECTORY);
        Path target = file(dungeon.id);
        // The temporary file is created in the same directory so that the move in moveAtomic can
        // stay on one filesystem.
        Path temporary = Files.createTempFile(DIRECTORY, dungeon.id + "-", ".tmp");
        World world = ForgeAdapter.adapt(level);
        BlockVector3 min = minimum(dungeon);
        BlockVector3 max = maximum(dungeon);
        CuboidRegion region = new CuboidRegion(world, min, max);
        BlockArrayClipboard clipboard = new BlockArrayClipboard(region);
        // Setting the origin to the minimum corner makes each offset (source − origin) start at
        // zero when the template is pasted.
        clipboard.setOrigin(min);
        ForwardExtentCopy copy = new ForwardExtentCopy(world, region, clipboard, min);
        copy.setCopyingEntities(false);
        copy.setCopyingBiomes(true);
        Operations.complete(copy);

        // createTempFile has already created the file, so it is opened with TRUNCATE_EXISTING only
        // and no create option.
        try (OutputStream raw = Files.newOutputStream(temporary, StandardOpenOption.TRUNCATE_EXISTING);
             ClipboardWriter writer = BuiltInClipboardFormat.SPONGE_SCHEMATIC.getWriter(raw)) {
            writer.write(clipboard);
        } catch (Exception error) {
            // The target file is left untouched. The partial temporary file is deleted and the
            // error is rethrown.
            discard(temporary, error);
            throw error;
        }
        moveAtomic(temporary, target);
        writeMetadata(dungeon, sha256(target));
    }

    /**
     * Only queues the job. All copying and writing happens in later tick calls, and failure
     * receives any error, including one from creating the directory.
     */
    public static void captureIncremental(MinecraftServer server, ServerWorld level, DungeonDefinition dungeon,
                                          Runnable done, Consumer<Exception> failure) {
        try {
            Files.createDirectories(DIRECTORY);
            synchronized (RESTORES) {
                RESTORES.addLast(new CaptureJob(server, level, dungeon, done, failure));
            }
        } catch (Exception error) {
            failure.accept(error);
        }
    }

    /**
     * Steps run in a fixed order: validate the files, get the world, remove entities, read the
     * file, check its dimensions, then paste. Any failure stops the rest. The edit session is
     * capped at 2,000,000 block changes.
     */
    public static void restore(MinecraftServer server, DungeonDefinition dungeon) throws Exception {
        validate(dungeon);
        ServerWorld level = DungeonDimension.world(server);
        if (level == null) throw new IllegalStateException("dungeon world unavailable");
        purgeRuntimeEntities(level, dungeon);

        try (InputStream raw = Files.newInputStream(file(dungeon.id));
             ClipboardReader reader = BuiltInClipboardFormat.SPONGE_SCHEMATIC.getReader(raw);
             EditSession edit = WorldEdit.getInstance().newEditSessionBuilder()
                     .world(ForgeAdapter.adapt(level)).maxBlocks(2_000_000).build()) {
            Clipboard clipboard = reader.read();
            verifyClipboard(clipboard, dungeon);
            // The clipboard origin is mapped onto the dungeon's minimum corner.
            ForwardExtentCopy copy = new ForwardExtentCopy(
                    clipboard, clipboard.getRegion(), clipboard.getOrigin(), edit, minimum(dungeon));
            copy.setCopyingEntities(false);
            copy.setCopyingBiomes(true);
            Operations.complete(copy);
            // Applies buffered changes before the try block closes the session.
            edit.flushSession();
        }
    }

    /**
     * Validation, entity removal and the full file read happen right away on the caller's thread.
     * Only block placement is spread over ticks. Entities that appear while the slices run are not
     * removed.
     */
    public static void restoreIncremental(MinecraftServer server, DungeonDefinition dungeon,
                                          Runnable done, Consumer<Exception> failure) {
        try {
            validate(dungeon);
            ServerWorld level = DungeonDimension.world(server);
            if (level == null) throw new IllegalStateException("dungeon world unavailable");
            purgeRuntimeEntities(level, dungeon);

            Clipboard clipboard;
            try (InputStream raw = Files.newInputStream(file(dungeon.id));
                 ClipboardReader reader = BuiltInClipboardFormat.SPONGE_SCHEMATIC.getReader(raw)) {
                clipboard = reader.read();
            }
            verifyClipboard(clipboard, dungeon);
            // The session is not closed here. The queued RestoreJob owns it and closes it when it
            // finishes, fails or is cancelled.
            EditSession edit = WorldEdit.getInstance().newEditSessionBuilder()
                    .world(ForgeAdapter.adapt(level)).maxBlocks(2_000_000).build();
            synchronized (RESTORES) {
                RESTORES.addLast(new RestoreJob(dungeon, clipboard, edit, done, failure));
            }
        } catch (Exception error) {
            failure.accept(error);
        }
    }

    /**
     * Runs one slice of one job per call. A job that reports more work is appended to the back, so
     * with jobs A and B queued, the calls alternate A, B, A, and so on. The step runs outside the
     * lock, so other callers can queue jobs while it works.
     */
    public static void tick(MinecraftServer server) {
        TemplateJob job;
        synchronized (RESTORES) {
            job = RESTORES.pollFirst();
        }
        if (job == null) return;
        if (job.step()) {
            synchronized (RESTORES) {
                RESTORES.addLast(job);
            }
        }
    }

    /**
     * Restore jobs close their edit sessions. Capture jobs have nothing to release. No done or
     * failure callback is called for dropped jobs.
     */
    public static void cancelAll() {
        synchronized (RESTORES) {
            for (TemplateJob job : RESTORES) job.cancel();
            RESTORES.clear();
        }
    }

    /**
     * Checks only that both files exist; valid also checks the metadata and the checksum.
     */
    public static boolean exists(String id) {
        return Files.isRegularFile(file(id)) && Files.isRegularFile(metadata(id));
    }

    /**
     * Any failure from validate becomes false.
     */
    public static boolean valid(DungeonDefinition dungeon) {
        try {
            validate(dungeon);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * A file that is already missing is not an error.
     */
    public static void delete(String id) throws IOException {
        Files.deleteIfExists(file(id));
        Files.deleteIfExists(metadata(id));
    }

    /**
     * Throws FileNotFoundException naming the schematic path, even when only the metadata file is
     * missing. The stored id and bounds must equal the current ones, and the checksum must match
     * the file on disk, in either letter case. The schema and revision entries are not checked.
     */
    private static void validate(DungeonDefinition dungeon) throws Exception {
        Path templateFile = file(dungeon.id);
        Path metadataFile = metadata(dungeon.id);
        if (!Files.isRegularFile(templateFile) || !Files.isRegularFile(metadataFile)) {
            throw new FileNotFoundException(templateFile.toString());
        }
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(metadataFile, StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        String bounds = bounds(dungeon);
        if (!dungeon.id.equals(data.getProperty("id")) || !bounds.equals(data.getProperty("bounds"))) {
            throw new IOException("template metadata does not match dungeon slot");
        }
        if (!sha256(templateFile).equalsIgnoreCase(data.getProperty("sha256", ""))) {
            throw new IOException("template checksum mismatch");
        }
    }

    private static void verifyClipboard(Clipboard clipboard, DungeonDefinition dungeon) throws IOException {
        BlockVector3 actual = clipboard.getDimensions();
        // Bounds are inclusive, hence the +1. For example, min (0,60,0) and max (15,70,31) give
        // dimensions 16×11×32.
        BlockVector3 expected = maximum(dungeon).subtract(minimum(dungeon)).add(1, 1, 1);
        if (!actual.equals(expected)) {
            throw new IOException("template dimensions do not match dungeon slot");
        }
    }

    /** Deletes a temporary file whose write failed; a failure to delete is added to the error. */
    private static void discard(Path temporary, Exception error) {
        try {
            Files.deleteIfExists(temporary);
        } catch (IOException suppressed) {
            error.addSuppressed(suppressed);
        }
    }

    /**
     * Uses the same temporary-file-and-move sequence as the schematic, so a reader never sees a
     * partly written properties file.
     */
    private static void writeMetadata(DungeonDefinition dungeon, String checksum) throws IOException {
        Properties data = new Properties();
        data.setProperty("schema", "1");
        data.setProperty("id", dungeon.id);
        data.setProperty("revision", Integer.toString(dungeon.revision));
        data.setProperty("bounds", bounds(dungeon));
        data.setProperty("sha256", checksum);
        Path target = metadata(dungeon.id);
        Path temporary = Files.createTempFile(DIRECTORY, dungeon.id + "-", ".meta.tmp");
        try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8,
                StandardOpenOption.TRUNCATE_EXISTING)) {
            data.store(writer, "TalraRa dungeon template");
        }
        moveAtomic(temporary, target);
    }

    /**
     * The box's maximum is extended by 1 so that it covers the whole cell of each inclusive
     * boundary block.
     */
    private static void purgeRuntimeEntities(ServerWorld level, DungeonDefinition dungeon) {
        AxisAlignedBB bounds = new AxisAlignedBB(
                dungeon.boundary.minX, dungeon.boundary.minY, dungeon.boundary.minZ,
                dungeon.boundary.maxX + 1.0, dungeon.boundary.maxY + 1.0, dungeon.boundary.maxZ + 1.0);
        // Since && binds tighter than ||, the first clause matches living entities that are
        // neither players nor armor stands. Items, projectiles, experience orbs and TNT match on
        // their own.
        for (Entity entity : (List<Entity>) level.func_175674_a((Entity) null, bounds, value ->
                value instanceof LivingEntity && !(value instanceof PlayerEntity)
                        && !(value instanceof ArmorStandEntity)
                || value instanceof ItemEntity
                || value instanceof ProjectileEntity
                || value instanceof ExperienceOrbEntity
                || value instanceof TNTEntity)) {
            entity.func_70106_y();
        }
    }

    /**
     * Reads the file in 64 KiB chunks and returns 64 lower-case hex characters. The read > 0 guard
     * skips zero-length reads.
     */
    private static String sha256(Path file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[65536];
        try (InputStream input = Files.newInputStream(file)) {
            int read;
            while ((read = input.read(buffer)) >= 0) {
                if (read > 0) digest.update(buffer, 0, read);
            }
        }
        StringBuilder result = new StringBuilder(64);
        for (byte value : digest.digest()) {
            result.append(String.format(Locale.ROOT, "%02x", value));
        }
        return result.toString();
    }

    /**
     * Falls back to a plain replacing move when the filesystem cannot move atomically.
     */
    private static void moveAtomic(Path source, Path target) throws IOException {
        try {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * The int casts truncate toward zero, so a boundary of -3.5 becomes -3, not -4.
     */
    private static BlockVector3 minimum(DungeonDefinition dungeon) {
        return BlockVector3.at((int) dungeon.boundary.minX, (int) dungeon.boundary.minY,
                (int) dungeon.boundary.minZ);
    }

    private static BlockVector3 maximum(DungeonDefinition dungeon) {
        return BlockVector3.at((int) dungeon.boundary.maxX, (int) dungeon.boundary.maxY,
                (int) dungeon.boundary.maxZ);
    }

    /**
     * The same string is written by writeMetadata and compared by validate, so changing its format
     * makes every existing template fail validation.
     */
    private static String bounds(DungeonDefinition dungeon) {
        return minimum(dungeon).toParserString() + ":" + maximum(dungeon).toParserString();
    }

    private static Path file(String id) {
        return DIRECTORY.resolve(DungeonDefinition.normalizeId(id) + ".schem");
    }

    private static Path metadata(String id) {
        return DIRECTORY.resolve(DungeonDefinition.normalizeId(id) + ".meta");
    }

    /**
     * step returns true while work remains, and tick then puts the job back in the queue.
     */
    private interface TemplateJob {
        boolean step();
        void cancel();
    }

    private static final class RestoreJob implements TemplateJob {
        final Clipboard clipboard;
        final EditSession edit;
        final Iterator<BlockVector3> positions;
        final BlockVector3 origin;
        final BlockVector3 destination;
        final Runnable complete;
        final Consumer<Exception> failed;

        RestoreJob(DungeonDefinition dungeon, Clipboard clipboard, EditSession edit,
                   Runnable complete, Consumer<Exception> failed) {
            this.clipboard = clipboard;
            this.edit = edit;
            // The iterator is taken once, so progress carries over from one slice to the next.
            this.positions = clipboard.getRegion().iterator();
            this.origin = clipboard.getOrigin();
            this.destination = DungeonTemplateService.minimum(dungeon);
            this.complete = complete;
            this.failed = failed;
        }

        @Override
        public boolean step() {
            try {
                int changed = 0;
                long deadline = System.nanoTime() + SLICE_BUDGET_NANOS;
                while (positions.hasNext() && changed < BLOCKS_PER_TICK) {
                    BlockVector3 source = positions.next();
                    // For example, origin (100,64,100), destination (0,60,0) and source
                    // (103,65,100) give target (3,61,0).
                    BlockVector3 target = destination.add(source.subtract(origin));
                    edit.setBlock(target, clipboard.getFullBlock(source));
                    if (clipboard.hasBiomes()) edit.setBiome(target, clipboard.getBiome(source));
                    changed++;
                    // check the time budget only every 64 blocks to keep nanoTime calls cheap
                    if (changed % 64 == 0 && System.nanoTime() >= deadline) break;
                }
                // Changes made so far can still be buffered in the session. They are applied by
                // flushSession once every position is done.
                if (positions.hasNext()) return true;
                edit.flushSession();
                edit.close();
                complete.run();
                return false;
            } catch (Exception error) {
                try {
                    edit.close();
                } catch (Exception ignored) {
                }
                failed.accept(error);
                return false;
            }
        }

        @Override
        public void cancel() {
            try {
                edit.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies the dungeon region from the world into a clipboard over several ticks, then writes
     * the schematic and metadata the same way capture does.
     */
    private static final class CaptureJob implements TemplateJob {
        final MinecraftServer server;
        final DungeonDefinition definition;
        final World world;
        final BlockArrayClipboard clipboard;
        final Iterator<BlockVector3> positions;
        final Runnable complete;
        final Consumer<Exception> failed;

        CaptureJob(MinecraftServer server, ServerWorld level, DungeonDefinition definition,
                   Runnable complete, Consumer<Exception> failed) {
            this.server = server;
            this.definition = definition;
            this.world = ForgeAdapter.adapt(level);
            this.complete = complete;
            this.failed = failed;
            CuboidRegion region = new CuboidRegion(world, DungeonTemplateService.minimum(definition),
                    DungeonTemplateService.maximum(definition));
            this.clipboard = new BlockArrayClipboard(region);
            clipboard.setOrigin(DungeonTemplateService.minimum(definition));
            // The iterator keeps the position between slices, the same way RestoreJob does.
            this.positions = region.iterator();
        }

        @Override
        public boolean step() {
            try {
                int changed = 0;
                long deadline = System.nanoTime() + SLICE_BUDGET_NANOS;
                while (positions.hasNext() && changed < BLOCKS_PER_TICK) {
                    BlockVector3 position = positions.next();
                    clipboard.setBlock(position, world.getFullBlock(position));
                    // Biomes are copied for every position.
                    clipboard.setBiome(position, world.getBiome(position));
                    changed++;
                    if (changed % 64 == 0 && System.nanoTime() >= deadline) break;
                }
                if (positions.hasNext()) return true;

                // Runs only after the last position has been copied, so the file is written in the
                // same slice as the final blocks.
                Path target = file(definition.id);
                Path temporary = Files.createTempFile(DIRECTORY, definition.id + "-", ".tmp");
                try (OutputStream raw = Files.newOutputStream(temporary, StandardOpenOption.TRUNCATE_EXISTING);
                     ClipboardWriter writer = BuiltInClipboardFormat.SPONGE_SCHEMATIC.getWriter(raw)) {
                    writer.write(clipboard);
                } catch (Exception error) {
                    discard(temporary, error);
                    throw error;
                }
                moveAtomic(temporary, target);
                writeMetadata(definition, sha256(target));
                complete.run();
                return false;
            } catch (Exception error) {
                failed.accept(error);
                return false;
            }
        }

        /**
         * Capture jobs hold no session, so there is nothing to close when cancelAll drops the job.
         */
        @Override
        public void cancel() {
        }
    }
}
