// Stand-in for Minecraft's EntityType: makes entities of one kind.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.animal.Fox> FOX = new EntityType<>(net.minecraft.world.entity.animal.Fox::new);
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = new EntityType<>((type, level) -> new net.minecraft.world.entity.item.ItemEntity(level));

    private final EntityFactory<T> factory;

    public EntityType(EntityFactory<T> factory) { this.factory = factory; }

    /**
     * Skips Minecraft's feature check, which gives null for a disabled type.
     */
    public T create(Level level) { return factory.create(this, level); }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
