// Stand-in for Minecraft's PacketBuffer: a growable byte buffer with a reader and a writer index and the
// game's encodings (varints, length-prefixed UTF-8 strings, positions, ids, NBT and item stacks).
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;

public class PacketBuffer {
    private static final int MAX_STRING = 32767;
    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    public PacketBuffer() {
        this.data = new byte[64];
    }

    /** A buffer holding the given bytes, ready to be read. */
    public PacketBuffer(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public PacketBuffer writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    public PacketBuffer readBytes(byte[] into) {
        check(into.length);
        System.arraycopy(data, readerIndex, into, 0, into.length);
        readerIndex += into.length;
        return this;
    }

    public PacketBuffer writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        check(1);
        return data[readerIndex++];
    }

    public short readUnsignedByte() {
        return (short) (readByte() & 0xFF);
    }

    public PacketBuffer writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public PacketBuffer writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(value >>> shift);
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = (value << 8) | readUnsignedByte();
        return value;
    }

    public PacketBuffer writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) writeByte((int) (value >>> shift));
        return this;
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) value = (value << 8) | readUnsignedByte();
        return value;
    }

    public PacketBuffer writeFloat(float value) {
        return writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public PacketBuffer writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /** writeVarInt: seven bits per byte, low bits first, the high bit marking that more follow. */
    public PacketBuffer func_150787_b(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt */
    public int func_150792_a() {
        int value = 0;
        int count = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << (7 * count++);
            if (count > 5) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeVarLong */
    public PacketBuffer func_179254_b(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    /** readVarLong */
    public long func_179260_f() {
        long value = 0;
        int count = 0;
        byte b;
        do {
            b = readByte();
            value |= (long) (b & 0x7F) << (7 * count++);
            if (count > 10) throw new IllegalStateException("VarLong too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeString with a limit in characters: the UTF-8 length as a varint, then the bytes. */
    public PacketBuffer func_211400_a(String value, int maxLength) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength + ")");
        }
        func_150787_b(bytes.length);
        return writeBytes(bytes);
    }

    /** readString with a limit in characters. */
    public String func_150789_c(int maxLength) {
        int length = func_150792_a();
        if (length > maxLength * 4) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                    + length + " > " + maxLength * 4 + ")");
        }
        if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] bytes = new byte[length];
        readBytes(bytes);
        String value = new String(bytes, StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + length + " > " + maxLength + ")");
        }
        return value;
    }

    /** writeUniqueId */
    public PacketBuffer func_179252_a(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    /** readUniqueId */
    public UUID func_179253_g() {
        return new UUID(readLong(), readLong());
    }

    /** writeBlockPos: the packed long. */
    public PacketBuffer func_179255_a(BlockPos pos) {
        return writeLong(pos.func_218275_a());
    }

    /** readBlockPos */
    public BlockPos func_179259_c() {
        return BlockPos.func_218283_e(readLong());
    }

    /** writeResourceLocation */
    public PacketBuffer func_192572_a(ResourceLocation id) {
        return func_211400_a(id.toString(), MAX_STRING);
    }

    /** readResourceLocation */
    public ResourceLocation func_192575_l() {
        return new ResourceLocation(func_150789_c(MAX_STRING));
    }

    /** writeCompoundTag: a present flag, then the tag in the uncompressed NBT format. */
    public PacketBuffer func_150786_a(CompoundNBT tag) {
        if (tag == null) return writeBoolean(false);
        writeBoolean(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            CompressedStreamTools.func_74800_a(tag, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return writeBytes(bytes.toByteArray());
    }

    /** readCompoundTag */
    public CompoundNBT func_150793_b() {
        if (!readBoolean()) return null;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, readerIndex, writerIndex - readerIndex));
        try {
            int before = in.available();
            CompoundNBT tag = CompressedStreamTools.func_74794_a(in);
            readerIndex += before - in.available();
            return tag;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** writeItemStack: the stack's NBT, or nothing for the empty stack. */
    public PacketBuffer func_150788_a(ItemStack stack) {
        return func_150786_a(stack.func_190926_b() ? null : stack.func_77955_b(new CompoundNBT()));
    }

    /** readItemStack */
    public ItemStack func_150791_c() {
        CompoundNBT tag = func_150793_b();
        return tag == null ? ItemStack.field_190927_a : ItemStack.func_199557_a(tag);
    }

    private void ensure(int extra) {
        if (writerIndex + extra > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + extra));
    }

    private void check(int length) {
        if (readerIndex + length > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + length
                    + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }
}
