/*
 * Declares the mod's common configuration as a NeoForge ModConfigSpec and decides which entity
 * types pack spawning applies to. The static initializer builds the spec once. It groups the
 * settings into four TOML sections with push and pop, and stores each typed value handle in a
 * public static final field before building SPEC. Other code reads those handles with get(), and
 * isAffected combines the filter mode with the entity list to decide eligibility.
 */
package net.peldator.monsterpack;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.common.ModConfigSpec;

public class MonsterPackConfig {
    /**
     * Built last in the static block, after every value has been defined on the same builder; the
     * mod constructor registers it as the COMMON config.
     */
    public static final ModConfigSpec SPEC;

    // Natural pack spawning
    public static final ModConfigSpec.IntValue PACK_SIZE_MIN;
    public static final ModConfigSpec.IntValue PACK_SIZE_MAX;
    public static final ModConfigSpec.DoubleValue PACK_RADIUS;
    public static final ModConfigSpec.DoubleValue MIN_DIST;
    public static final ModConfigSpec.IntValue PACK_SPAWN_ATTEMPTS;

    // Spawner-triggered packs
    public static final ModConfigSpec.IntValue SPAWNER_COOLDOWN_TICKS;
    public static final ModConfigSpec.BooleanValue SPAWNER_IGNORES_ZONE_LOCK;

    // Anti-stacking
    public static final ModConfigSpec.DoubleValue PACK_ZONE_LOCK_RADIUS;
    public static final ModConfigSpec.IntValue PACK_ZONE_LOCK_COOLDOWN_TICKS;
    public static final ModConfigSpec.IntValue LOCAL_CAP_LIMIT;
    public static final ModConfigSpec.DoubleValue LOCAL_CAP_RADIUS;

    // Enemy filter
    public static final ModConfigSpec.EnumValue<FilterMode> ENEMY_FILTER_MODE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ENEMY_LIST;

    /**
     * Decides how isAffected treats ENEMY_LIST; defineEnum writes the chosen constant to the file
     * by name.
     */
    public enum FilterMode {
        ALL_HOSTILE,
        WHITELIST,
        BLACKLIST
    }

    /**
     * Default contents of enemy_list, returned by the default supplier below; it only affects
     * results in WHITELIST or BLACKLIST mode, because ALL_HOSTILE returns before the list is read.
     */
    private static final List<String> DEFAULT_ENEMIES = List.of(
            // Zombies-family
            "minecraft:zombie",
            "minecraft:zombie_villager",
            "minecraft:husk",
            "minecraft:drowned",
            // Skeletons-family
            "minecraft:skeleton",
            "minecraft:stray",
            "minecraft:bogged",
            "minecraft:wither_skeleton",
            // Other hostiles
            "minecraft:creeper",
            "minecraft:spider",
            "minecraft:cave_spider",
            "minecraft:enderman",
            "minecraft:endermite",
            "minecraft:witch",
            "minecraft:slime",
            "minecraft:magma_cube",
            "minecraft:silverfish",
            "minecraft:phantom",
            // Illagers
            "minecraft:pillager",
            "minecraft:vindicator",
            "minecraft:evoker",
            "minecraft:vex",
            "minecraft:ravager",
            // Nether / Piglins
            "minecraft:piglin",
            "minecraft:piglin_brute",
            "minecraft:zoglin",
            "minecraft:hoglin",
            // Aquatic
            "minecraft:guardian",
            "minecraft:elder_guardian",
            // Blaze / Breeze
            "minecraft:blaze",
            "minecraft:breeze"
    );

    static {
        // Each define records its value under the section currently pushed, so the push, define,
        // pop order matters: a define placed after pop lands one level up.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("natural_packs");
        PACK_SIZE_MIN = builder
                .comment("Minimum monsters in a natural pack (inclusive).")
                .defineInRange("pack_size_min", 4, 1, 30);
        PACK_SIZE_MAX = builder
                .comment("Maximum monsters in a natural pack (inclusive). Must be >= pack_size_min.")
                .defineInRange("pack_size_max", 6, 1, 30);
        PACK_RADIUS = builder
                .comment("Radius in blocks around the trigger in which pack members can spawn.")
                .defineInRange("pack_radius", 4.0, 0.5, 32.0);
        MIN_DIST = builder
                .comment("Minimum distance from the trigger that a pack member may spawn.")
                .defineInRange("min_dist", 1.5, 0.5, 16.0);
        PACK_SPAWN_ATTEMPTS = builder
                .comment("How many candidate positions are tried per pack member before giving up on that slot.")
                .defineInRange("pack_spawn_attempts", 8, 1, 32);
        builder.pop();

        builder.push("spawner_packs");
        // The upper bound of 144000 ticks is two hours at 20 ticks per second.
        SPAWNER_COOLDOWN_TICKS = builder
                .comment(
                        "Ticks a spawner block waits after firing a pack before it can fire again."
                                + " 1200 = 1 minute. Set to 0 to disable spawner packs."
                )
                .defineInRange("spawner_cooldown_ticks", 1200, 0, 144000);
        SPAWNER_IGNORES_ZONE_LOCK = builder
                .comment("When true, spawner-triggered packs always fire regardless of any active natural-pack zone lock.")
                .define("spawner_ignores_zone_lock", true);
        builder.pop();

        builder.push("anti_stacking");
        PACK_ZONE_LOCK_RADIUS = builder
                .comment(
                        "After a natural pack spawns, no further natural packs will trigger within this"
                                + " many blocks for pack_zone_lock_cooldown_ticks. Set to 0 to disable zone locking."
                )
                .defineInRange("pack_zone_lock_radius", 32.0, 0.0, 256.0);
        // The upper bound of 72000 ticks is one hour at 20 ticks per second.
        PACK_ZONE_LOCK_COOLDOWN_TICKS = builder
                .comment("How long (ticks) the zone lock stays active. 1200 = 60 seconds.")
                .defineInRange("pack_zone_lock_cooldown_ticks", 1200, 0, 72000);
        LOCAL_CAP_LIMIT = builder
                .comment(
                        "If this many or more hostile mobs already exist within local_cap_radius,"
                                + " skip spawning a natural pack. Set to 0 to disable the cap check."
                )
                .defineInRange("local_cap_limit", 12, 0, 200);
        LOCAL_CAP_RADIUS = builder
                .comment("Radius in blocks used for the local hostile cap check.")
                .defineInRange("local_cap_radius", 16.0, 4.0, 128.0);
        builder.pop();

        builder.push("enemy_filter");

        // The default is ALL_HOSTILE, so a freshly generated config makes isAffected return true
        // for every type.
        ENEMY_FILTER_MODE = builder
                .comment(
                        "ALL_HOSTILE: every registered Enemy (vanilla, modded, or added later) is affected — the list is ignored."
                                + " WHITELIST: only IDs in enemy_list are affected."
                                + " BLACKLIST: all hostile mobs are affected EXCEPT the IDs in enemy_list."
                )
                .defineEnum("enemy_filter_mode", FilterMode.ALL_HOSTILE);

        // The first supplier gives the default list and the second gives the value for a newly
        // added element. The predicate accepts only strings that ResourceLocation.tryParse can
        // parse. An empty list is allowed: in WHITELIST mode it matches nothing, and in BLACKLIST
        // mode it excludes nothing.
        ENEMY_LIST = builder
                .comment(
                        "Entity-type IDs (e.g. minecraft:zombie) used by WHITELIST / BLACKLIST modes."
                                + " Ignored when mode is ALL_HOSTILE. The pre-populated defaults are a reference set"
                                + " of vanilla hostile mobs — add modded IDs here as needed."
                )
                .defineListAllowEmpty(
                        "enemy_list",
                        () -> DEFAULT_ENEMIES,
                        () -> "minecraft:zombie",
                        value -> value instanceof String s && ResourceLocation.tryParse(s) != null
                );
        builder.pop();

        SPEC = builder.build();
    }

    /** Returns true if {@code type} is eligible for pack spawning under the current config. */
    public static boolean isAffected(final EntityType<?> type) {
        // Mode and list are read on every call rather than cached, so a reloaded config takes
        // effect on the next call.
        FilterMode mode = ENEMY_FILTER_MODE.get();

        // Returns true for any type passed in; the method itself never tests whether the type is
        // actually an enemy.
        if (mode == FilterMode.ALL_HOSTILE) {
            return true;
        }

        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // A type without a registry key returns false in both list modes, so it is excluded even
        // under BLACKLIST.
        if (id == null) {
            return false;
        }

        // Entries are parsed as the validator reads them, so "zombie" matches minecraft:zombie.
        boolean inList = ENEMY_LIST.get().stream().anyMatch(s -> id.equals(ResourceLocation.tryParse(s)));

        // For example, with enemy_list holding only minecraft:zombie and a husk passed in, inList
        // is false, so WHITELIST returns false and BLACKLIST returns true. Entries are reparsed on
        // every call, and an entry that parses to null matches nothing.
        return mode == FilterMode.WHITELIST ? inList : !inList;
    }
}
