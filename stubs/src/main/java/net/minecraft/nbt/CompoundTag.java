// Stand-in for Minecraft's CompoundTag: named values, copied on read and write as the game's tags are.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Set<String> getAllKeys() { return values.keySet(); }
    public boolean contains(String key) { return values.containsKey(key); }
    public boolean isEmpty() { return values.isEmpty(); }
    public void remove(String key) { values.remove(key); }

    public void putBoolean(String key, boolean v) { values.put(key, v ? (byte) 1 : (byte) 0); }
    public void putInt(String key, int v) { values.put(key, v); }
    public void putLong(String key, long v) { values.put(key, v); }
    public void putDouble(String key, double v) { values.put(key, v); }
    public void putString(String key, String v) { values.put(key, v); }
    /**
     * Stores a copy, so later changes to the passed tag do not reach this one; the game's put
     * keeps the passed tag itself.
     */
    public void put(String key, CompoundTag tag) { values.put(key, tag.copy()); }

    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public byte getByte(String key) { return values.get(key) instanceof Number n ? n.byteValue() : 0; }
    public int getInt(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }
    public long getLong(String key) { return values.get(key) instanceof Number n ? n.longValue() : 0L; }
    public double getDouble(String key) { return values.get(key) instanceof Number n ? n.doubleValue() : 0.0; }
    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }
    /**
     * Returns a copy, so edits to it do not write back into this tag; the game's getCompound
     * returns the stored tag itself.
     */
    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag t ? t.copy() : new CompoundTag(); }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag t ? t.copy() : v));
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && t.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
