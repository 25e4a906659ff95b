// Stand-in for Minecraft's KeyInput: a GLFW key code and its modifier bits.
package net.minecraft;

public record class_11908(int comp_4795, int comp_4797) {
}
