// Stand-in for the host (NeoForge); see README.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** A spec that a mod registered, kept in the file of that name under the config folder. */
public record ModConfig(Type type, ModConfigSpec spec, String fileName) {
    public enum Type {
        COMMON
    }
}
