// Stand-in for the host (Minecraft); see README.
package net.minecraft.world.level.block.state;

public record BlockState(boolean isAir) {
    public static final BlockState AIR = new BlockState(true);
    public static final BlockState SOLID = new BlockState(false);
}
