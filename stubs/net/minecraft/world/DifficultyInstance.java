// Stand-in for the host (Minecraft); see README.
package net.minecraft.world;

public class DifficultyInstance {
}
