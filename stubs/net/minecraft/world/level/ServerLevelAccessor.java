// Stand-in for the host (Minecraft); see README.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Declares only five methods; Minecraft's interface also extends LevelAccessor.
 */
public interface ServerLevelAccessor {
    ServerLevel getLevel();

    RandomSource getRandom();

    BlockState getBlockState(BlockPos pos);

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    boolean addFreshEntity(Entity entity);
}
