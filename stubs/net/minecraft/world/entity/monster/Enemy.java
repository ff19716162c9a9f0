// Stand-in for the host (Minecraft); see README.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
