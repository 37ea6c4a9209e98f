// Stand-in for Minecraft's StateDefinition: every combination of an owner's property values, one shared state each.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final Map<String, Property<?>> properties;
    private final List<S> states;

    private StateDefinition(O owner, Map<String, Property<?>> properties, StateHolder.Factory<O, S> factory) {
        this.properties = properties;
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) for (Comparable<?> value : property.getPossibleValues()) {
                Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(combo);
                copy.put(property, value);
                next.add(copy);
            }
            combos = next;
        }
        // The last property varies fastest, so a value step of one property moves the index by its stride.
        Map<Property<?>, Integer> strides = new HashMap<>();
        int stride = 1;
        List<Property<?>> order = new ArrayList<>(properties.values());
        for (int i = order.size() - 1; i >= 0; i--) {
            strides.put(order.get(i), stride);
            stride *= order.get(i).getPossibleValues().size();
        }
        List<S> all = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> combo : combos) all.add(factory.create(owner, java.util.Collections.unmodifiableMap(combo)));
        this.states = List.copyOf(all);
        for (int i = 0; i < all.size(); i++) all.get(i).linkStates(states, strides, i);
    }

    public List<S> getPossibleStates() { return states; }
    public S any() { return states.get(0); }
    public Property<?> getProperty(String name) { return properties.get(name); }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        /**
         * Properties keep the order they were added in, and states are enumerated in that order;
         * Minecraft's StateDefinition sorts its properties by name instead.
         */
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                // Only duplicate names are rejected here; Minecraft's builder also rejects
                // malformed names and any property with fewer than two values.
                if (properties.containsKey(property.getName())) throw new IllegalArgumentException("Duplicate property " + property.getName());
                properties.put(property.getName(), property);
            }
            return this;
        }

        /**
         * The first argument is ignored here; Minecraft uses it to build the states' codec.
         */
        public StateDefinition<O, S> create(Function<O, S> unusedDefault, StateHolder.Factory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
