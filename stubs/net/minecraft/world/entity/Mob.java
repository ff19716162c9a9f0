// Stand-in for the host (Minecraft); see README.
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.ServerLevelAccessor;

public class Mob extends Entity {
    public Mob(EntityType<?> type) {
        super(type);
    }

    /** Sets up a spawned mob's gear and traits in a game; the stand-in has none, and posts nothing. */
    public void finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
                              Object spawnData) {
    }
}
