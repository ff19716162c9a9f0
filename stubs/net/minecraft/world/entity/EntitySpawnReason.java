// Stand-in for the host (Minecraft); see README.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL,
    SPAWNER,
    MOB_SUMMONED
}
