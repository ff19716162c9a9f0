// Stand-in for the host (Minecraft); see README.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<T, ResourceLocation> keys = new HashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        keys.put(value, id);
        return value;
    }

    /** The id that {@code value} was registered under, or null. */
    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }
}
