// Stand-in for Minecraft's ListNBT: a real list of tags that all share one type (type 9).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListNBT extends AbstractList<INBT> implements INBT {
    private final List<INBT> list;
    // Type id of the elements; 0 while the list is empty.
    byte type;

    public ListNBT() {
        this(new ArrayList<>(), (byte) 0);
    }

    ListNBT(List<INBT> list, byte type) {
        this.list = list;
        this.type = type;
    }

    public CompoundNBT func_150305_b(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundNBT) {
            return (CompoundNBT) list.get(index);
        }
        return new CompoundNBT();
    }

    public String func_150307_f(int index) {
        if (index < 0 || index >= list.size()) return "";
        INBT tag = list.get(index);
        return tag.func_74732_a() == 8 ? tag.func_150285_a_() : tag.toString();
    }

    @Override
    public INBT get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public INBT set(int index, INBT tag) {
        INBT old = list.get(index);
        if (!accepts(tag)) throw wrongType(tag);
        list.set(index, tag);
        return old;
    }

    @Override
    public void add(int index, INBT tag) {
        if (!accepts(tag)) throw wrongType(tag);
        list.add(index, tag);
    }

    @Override
    public INBT remove(int index) {
        INBT old = list.remove(index);
        if (list.isEmpty()) type = 0;
        return old;
    }

    // A tag fits when it matches the element type; the first tag of an empty list sets it.
    private boolean accepts(INBT tag) {
        byte id = tag.func_74732_a();
        if (id == 0) return false;
        if (type == 0) type = id;
        return type == id;
    }

    private UnsupportedOperationException wrongType(INBT tag) {
        return new UnsupportedOperationException(
                "Trying to add tag of type " + tag.func_74732_a() + " to list of " + type);
    }

    @Override
    public byte func_74732_a() {
        return 9;
    }

    @Override
    public void func_74734_a(DataOutput out) throws IOException {
        type = list.isEmpty() ? 0 : list.get(0).func_74732_a();
        out.writeByte(type);
        out.writeInt(list.size());
        for (INBT tag : list) tag.func_74734_a(out);
    }

    @Override
    public ListNBT func_74737_b() {
        List<INBT> copy = new ArrayList<>(list.size());
        for (INBT tag : list) copy.add(tag.func_74737_b());
        return new ListNBT(copy, type);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) text.append(',');
            text.append(list.get(i));
        }
        return text.append(']').toString();
    }
}
