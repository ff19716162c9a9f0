// Stand-in for the host (Minecraft); see README.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BaseSpawner;

/**
 * Takes mob type; Minecraft's constructor takes position, state.
 */
public class SpawnerBlockEntity extends BlockEntity {
    private final BaseSpawner spawner;

    public SpawnerBlockEntity(BlockPos pos, EntityType<?> type) {
        super(pos);
        spawner = new BaseSpawner(type);
    }

    public BaseSpawner getSpawner() {
        return spawner;
    }
}
