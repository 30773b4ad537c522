// Stand-in for Minecraft's CompressedStreamTools: binary NBT (type byte, UTF name, payload), plain or gzip.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressedStreamTools {
    public static CompoundNBT func_244263_a(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return func_74796_a(in);
        }
    }

    public static CompoundNBT func_74796_a(InputStream in) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            return func_74794_a(data);
        }
    }

    public static void func_244264_a(CompoundNBT tag, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            func_74799_a(tag, out);
        }
    }

    public static void func_74799_a(CompoundNBT tag, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            func_74800_a(tag, data);
        }
    }

    public static CompoundNBT func_74794_a(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundNBT) read(type, in);
    }

    public static void func_74800_a(CompoundNBT tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.func_74734_a(out);
    }

    static INBT read(byte type, DataInput in) throws IOException {
        switch (type) {
            case 0:
                return EndNBT.INSTANCE;
            case 1:
                return new ByteNBT(in.readByte());
            case 2:
                return new ShortNBT(in.readShort());
            case 3:
                return new IntNBT(in.readInt());
            case 4:
                return new LongNBT(in.readLong());
            case 5:
                return new FloatNBT(in.readFloat());
            case 6:
                return new DoubleNBT(in.readDouble());
            case 7: {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                return new ByteArrayNBT(data);
            }
            case 8:
                return StringNBT.func_229705_a_(in.readUTF());
            case 9: {
                byte elementType = in.readByte();
                int size = in.readInt();
                if (elementType == 0 && size > 0) throw new IOException("Missing type on ListNBT");
                List<INBT> list = new ArrayList<>(Math.max(0, size));
                for (int i = 0; i < size; i++) list.add(read(elementType, in));
                return new ListNBT(list, size > 0 ? elementType : 0);
            }
            case 10: {
                Map<String, INBT> tags = new LinkedHashMap<>();
                for (byte id = in.readByte(); id != 0; id = in.readByte()) {
                    String key = in.readUTF();
                    tags.put(key, read(id, in));
                }
                return new CompoundNBT(tags);
            }
            case 11: {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readInt();
                return new IntArrayNBT(data);
            }
            case 12: {
                long[] data = new long[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readLong();
                return new LongArrayNBT(data);
            }
            default:
                throw new IOException("Invalid tag id: " + type);
        }
    }
}
