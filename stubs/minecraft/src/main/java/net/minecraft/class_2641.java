// Stand-in (stubs/minecraft) for CommandTreeS2CPacket.
package net.minecraft;

public class class_2641 {
}
