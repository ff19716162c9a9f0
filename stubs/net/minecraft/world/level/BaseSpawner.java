// Stand-in for the host (Minecraft); see README.
package net.minecraft.world.level;

import com.mojang.datafixers.util.Either;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BaseSpawner {
    private final EntityType<?> type;
    private int spawnDelay = 20;
    private Entity displayEntity;

    public BaseSpawner(EntityType<?> type) {
        this.type = type;
    }

    /**
     * While a player is within 16 blocks, counts the delay down; at 0 spawns one mob beside the
     * block and draws a new delay of 200 to 799 ticks.
     */
    public void serverTick(ServerLevel level, BlockEntity owner) {
        BlockPos pos = owner.getBlockPos();
        if (level.players().stream().noneMatch(p -> p.blockPosition().distSqr(pos) <= 16 * 16)) return;
        if (spawnDelay > 0) {
            spawnDelay--;
            return;
        }
        level.spawn(type, pos.getX() + 1.5, pos.getY(), pos.getZ() + 0.5, EntitySpawnReason.SPAWNER, Either.left(owner));
        spawnDelay = 200 + level.getRandom().nextInt(600);
    }

    /** The mob this spawner shows and spawns, created once. */
    public Entity getOrCreateDisplayEntity(ServerLevel level, BlockPos pos) {
        if (displayEntity == null) {
            displayEntity = type.create(level, EntitySpawnReason.SPAWNER);
        }
        return displayEntity;
    }
}
