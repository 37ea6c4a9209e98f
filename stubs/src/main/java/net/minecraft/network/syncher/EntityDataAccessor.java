// Stand-in for Minecraft's EntityDataAccessor: an entry's id and type.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {}
