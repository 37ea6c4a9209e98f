// Stand-in for NeoForge's ModelProperty: a key for one value in ModelData.
package net.neoforged.neoforge.client.model.data;

public class ModelProperty<T> {}
