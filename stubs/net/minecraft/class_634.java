// Stand-in for the player's connection and the game server behind it: a command is printed as
// "[server] /COMMAND" and its feedback line comes back into the chat HUD on the game thread.
package net.minecraft;

public class class_634 {
    private final class_310 client;

    public class_634(class_310 client) {
        this.client = client;
    }

    /** sendChatCommand: the command without its leading "/". */
    public void method_45730(String command) {
        System.out.println("[server] /" + command);
        client.execute(() -> client.chatHud.method_1812(class_2561.method_43470("[Server] Ran /" + command)));
    }
}
