// Stand-in for the host (NeoForge); see README.
package net.neoforged.neoforge.event.entity.living;

import com.mojang.datafixers.util.Either;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.Event;

/** Posted before a mob is finalized and added; a cancelled spawn never enters the level. */
public class FinalizeSpawnEvent extends Event {
    private final Mob mob;
    private final ServerLevelAccessor level;
    private final EntitySpawnReason spawnType;
    private final Either<BlockEntity, Entity> spawner;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob mob, ServerLevelAccessor level, EntitySpawnReason spawnType,
                              Either<BlockEntity, Entity> spawner) {
        this.mob = mob;
        this.level = level;
        this.spawnType = spawnType;
        this.spawner = spawner;
    }

    public Mob getEntity() {
        return mob;
    }

    public ServerLevelAccessor getLevel() {
        return level;
    }

    public EntitySpawnReason getSpawnType() {
        return spawnType;
    }

    /** The spawner block entity or entity behind a SPAWNER spawn; null for others. */
    public Either<BlockEntity, Entity> getSpawner() {
        return spawner;
    }

    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }

    public void setSpawnCancelled(boolean cancel) {
        spawnCancelled = cancel;
    }
}
