// Stand-in for Minecraft's SynchedEntityData: an entity's id-indexed values; ids count up along the class hierarchy.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Object[] values;

    private SynchedEntityData(Object[] values) { this.values = values; }

    /** Ids go on from the nearest superclass that defined any. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(owner)) id = LAST_ID.get(owner) + 1;
        else {
            id = 0;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass())
                if (LAST_ID.containsKey(c)) { id = LAST_ID.get(c) + 1; break; }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        LAST_ID.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        if (accessor.id() >= values.length || values[accessor.id()] == null)
            throw new IllegalStateException("Data value id not defined: " + accessor.id());
        return accessor.serializer().type().cast(values[accessor.id()]);
    }

    /**
     * Only stores the value; Minecraft also marks a changed entry dirty and tells the entity it
     * changed.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        get(accessor);
        values[accessor.id()] = value;
    }

    public static class Builder {
        private final Object[] values = new Object[255];

        /**
         * Ignores the entity and always holds 255 slots; Minecraft sizes the array to the class's
         * defined ids, and its build() throws when any id is left undefined.
         */
        public Builder(Object entity) {}

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values[accessor.id()] != null) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            values[accessor.id()] = value;
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
