// Stand-in for Minecraft's CompoundNBT: a real map of named tags (type 10).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Tags are kept in insertion order, unlike the game's hash map, so keys here are listed, written,
 * copied and printed in the order they were first put, where the game's order follows the keys'
 * hashes; equals and hashCode still ignore order, as Map equality does.
 */
public class CompoundNBT implements INBT {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, INBT> tags;

    public CompoundNBT() {
        this(new LinkedHashMap<>());
    }

    CompoundNBT(Map<String, INBT> tags) {
        this.tags = tags;
    }

    public Set<String> func_150296_c() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public INBT func_218657_a(String key, INBT value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public void func_74774_a(String key, byte value) {
        tags.put(key, new ByteNBT(value));
    }

    public void func_74768_a(String key, int value) {
        tags.put(key, new IntNBT(value));
    }

    public void func_74772_a(String key, long value) {
        tags.put(key, new LongNBT(value));
    }

    public void func_74776_a(String key, float value) {
        tags.put(key, new FloatNBT(value));
    }

    public void func_74780_a(String key, double value) {
        tags.put(key, new DoubleNBT(value));
    }

    public void func_74778_a(String key, String value) {
        tags.put(key, StringNBT.func_229705_a_(value));
    }

    public void func_74773_a(String key, byte[] value) {
        tags.put(key, new ByteArrayNBT(value));
    }

    public void func_74783_a(String key, int[] value) {
        tags.put(key, new IntArrayNBT(value));
    }

    public void func_197644_a(String key, long[] value) {
        tags.put(key, new LongArrayNBT(value));
    }

    public void func_74757_a(String key, boolean value) {
        func_74774_a(key, (byte) (value ? 1 : 0));
    }

    // A UUID is kept as an int array of four: most significant half first, high word first.
    public void func_186854_a(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayNBT(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean func_186855_b(String key) {
        INBT tag = tags.get(key);
        return tag instanceof IntArrayNBT && ((IntArrayNBT) tag).func_150302_c().length == 4;
    }

    public UUID func_186857_a(String key) {
        if (!func_186855_b(key)) throw new IllegalArgumentException("Expected UUID-Tag under key " + key + ", found " + tags.get(key));
        int[] words = ((IntArrayNBT) tags.get(key)).func_150302_c();
        return new UUID((long) words[0] << 32 | words[1] & 0xFFFFFFFFL, (long) words[2] << 32 | words[3] & 0xFFFFFFFFL);
    }

    public INBT func_74781_a(String key) {
        return tags.get(key);
    }

    public boolean func_74764_b(String key) {
        return tags.containsKey(key);
    }

    // True when the key holds a tag of this type; type 99 matches any number (types 1 to 6).
    public boolean func_150297_b(String key, int type) {
        INBT tag = tags.get(key);
        int id = tag == null ? 0 : tag.func_74732_a();
        if (id == type) return true;
        return type == 99 && id >= 1 && id <= 6;
    }

    public void func_82580_o(String key) {
        tags.remove(key);
    }

    private NumberNBT number(String key) {
        return func_150297_b(key, 99) ? (NumberNBT) tags.get(key) : null;
    }

    public byte func_74771_c(String key) {
        NumberNBT tag = number(key);
        return tag == null ? 0 : tag.func_150290_f();
    }

    public int func_74762_e(String key) {
        NumberNBT tag = number(key);
        return tag == null ? 0 : tag.func_150287_d();
    }

    public long func_74763_f(String key) {
        NumberNBT tag = number(key);
        return tag == null ? 0L : tag.func_150291_c();
    }

    public float func_74760_g(String key) {
        NumberNBT tag = number(key);
        return tag == null ? 0.0F : tag.func_150288_h();
    }

    public double func_74769_h(String key) {
        NumberNBT tag = number(key);
        return tag == null ? 0.0D : tag.func_150286_g();
    }

    public boolean func_74767_n(String key) {
        return func_74771_c(key) != 0;
    }

    public String func_74779_i(String key) {
        return func_150297_b(key, 8) ? tags.get(key).func_150285_a_() : "";
    }

    public byte[] func_74770_j(String key) {
        return func_150297_b(key, 7) ? ((ByteArrayNBT) tags.get(key)).func_150292_c() : new byte[0];
    }

    public int[] func_74759_k(String key) {
        return func_150297_b(key, 11) ? ((IntArrayNBT) tags.get(key)).func_150302_c() : new int[0];
    }

    public long[] func_197645_o(String key) {
        return func_150297_b(key, 12) ? ((LongArrayNBT) tags.get(key)).func_197652_h() : new long[0];
    }

    // The stored compound itself, or a new empty one (not stored) when the key holds none.
    public CompoundNBT func_74775_l(String key) {
        return func_150297_b(key, 10) ? (CompoundNBT) tags.get(key) : new CompoundNBT();
    }

    // The stored list itself when it is empty or holds this element type, else a new empty one.
    public ListNBT func_150295_c(String key, int type) {
        if (!func_150297_b(key, 9)) return new ListNBT();
        ListNBT list = (ListNBT) tags.get(key);
        return list.isEmpty() || list.type == type ? list : new ListNBT();
    }

    @Override
    public byte func_74732_a() {
        return 10;
    }

    @Override
    public void func_74734_a(DataOutput out) throws IOException {
        for (Map.Entry<String, INBT> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().func_74732_a());
            out.writeUTF(entry.getKey());
            entry.getValue().func_74734_a(out);
        }
        out.writeByte(0);
    }

    @Override
    public CompoundNBT func_74737_b() {
        Map<String, INBT> copy = new LinkedHashMap<>();
        for (Map.Entry<String, INBT> entry : tags.entrySet()) copy.put(entry.getKey(), entry.getValue().func_74737_b());
        return new CompoundNBT(copy);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundNBT && ((CompoundNBT) o).tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, INBT> entry : tags.entrySet()) {
            if (text.length() > 1) text.append(',');
            String key = entry.getKey();
            text.append(PLAIN_KEY.matcher(key).matches() ? key : StringNBT.quote(key)).append(':').append(entry.getValue());
        }
        return text.append('}').toString();
    }
}
