// Stand-in for Minecraft's permission type of a player.
package net.minecraft;

public interface class_12096 {
}
