// Stand-in for what Fabric Loader and the game do for this mod, and no more: it reads
// fabric.mod.json, applies the mod's mixins (each @Inject at HEAD runs before its target with a
// real CallbackInfo), runs the main and then the client entrypoints, puts a player in a world and
// feeds it input lines from standard input (see README.md), ticking the client after each.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_12086;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_746;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class GameHost {
    public static final class_310 client = new class_310();
    private static final Map<String, List<Callback>> injections = new HashMap<>();
    private static double mouseX;
    private static double mouseY;

    private record Callback(Object mixin, Method handler, boolean cancellable) {
    }

    private GameHost() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[host] mod loaded; a player (OP level 4) is in a world; K opens Sentic");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                handle(line);
            } catch (Exception e) {
                System.out.println("[host] " + line + ": " + e);
            }
        }
        System.exit(0);
    }

    public static void start() throws Exception {
        JsonObject mod = json("fabric.mod.json");
        for (String config : strings(mod.getAsJsonArray("mixins"))) {
            applyMixins(json(config));
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Each entry must be a plain class name; Fabric also accepts an object with an adapter and
        // a value, which getAsString throws on here.
        for (String name : strings(entrypoints.getAsJsonArray("main"))) {
            ((ModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitialize();
        }
        for (String name : strings(entrypoints.getAsJsonArray("client"))) {
            ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        client.field_1724 = new class_746(client, 4);
    }

    /** One input line, then a client tick. */
    public static void handle(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        class_437 screen = client.currentScreen;
        switch (words[0]) {
            case "key" -> {
                int code = Integer.parseInt(words[1]);
                if (screen != null) {
                    screen.method_25404(new class_11908(code, words.length > 2 ? Integer.parseInt(words[2]) : 0));
                } else {
                    for (class_304 binding : KeyBindingHelper.BINDINGS) {
                        if (binding.code == code) binding.press();
                    }
                }
            }
            case "type" -> {
                if (screen != null) line.substring(line.indexOf("type") + 5).chars().forEach(c -> screen.charTyped((char) c));
            }
            case "click", "scroll" -> {
                mouseX = Double.parseDouble(words[1]);
                mouseY = Double.parseDouble(words[2]);
                if (screen == null) break;
                if (words[0].equals("click")) screen.method_25402(new class_11909(mouseX, mouseY), false);
                else screen.method_25401(mouseX, mouseY, 0, Double.parseDouble(words[3]));
            }
            case "wait" -> {
                for (long ticks = Long.parseLong(words[1]) / 50; ticks > 0; ticks--) {
                    Thread.sleep(50);
                    tick();
                }
            }
            case "op" -> client.field_1724.permissions = new class_12086(Integer.parseInt(words[1]));
            case "shot" -> ImageIO.write(frame(), "png", new File(words[1]));
            case "chat" -> client.chatHud.lines.forEach(System.out::println);
            case "" -> {
            }
            default -> System.out.println("[host] unknown input: " + line);
        }
        // END_CLIENT_TICK fires only here, after each input line, and in wait, not 20 times a
        // second as in the game, so tasks queued from other threads run at the next input line.
        tick();
    }

    private static void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoke(client);
        client.runTasks();
        // The game draws the screen every frame, so the permission overlay's buttons follow its size.
        frame();
    }

    private static BufferedImage frame() {
        BufferedImage frame = new BufferedImage(class_310.WIDTH, class_310.HEIGHT, BufferedImage.TYPE_INT_RGB);
        if (client.currentScreen != null) client.currentScreen.method_25394(new class_332(frame), (int) mouseX, (int) mouseY, 0);
        return frame;
    }

    /** Runs the @Inject(at = HEAD) handlers of a target method; true when one cancelled the call. */
    public static boolean cancelledAtHead(Object target, String method, Object... args) {
        for (Callback callback : injections.getOrDefault(target.getClass().getName() + "." + method, List.of())) {
            CallbackInfo info = new CallbackInfo(method, callback.cancellable());
            Object[] params = Arrays.copyOf(args, args.length + 1);
            params[args.length] = info;
            try {
                // The handler runs on its own instance of the mixin class, not merged into the
                // target as Mixin does, so inside a handler this is never the target object.
                callback.handler().invoke(callback.mixin(), params);
            } catch (ReflectiveOperationException e) {
                // A handler's own exception reaches the caller wrapped twice, first in
                // InvocationTargetException and then in IllegalStateException, where a call
                // injected by Mixin throws it unwrapped.
                throw new IllegalStateException(e);
            }
            if (info.isCancelled()) return true;
        }
        return false;
    }

    private static void applyMixins(JsonObject config) throws Exception {
        String pkg = config.get("package").getAsString();
        for (String side : List.of("mixins", "client")) {
            if (!config.has(side)) continue;
            for (String name : strings(config.getAsJsonArray(side))) {
                Class<?> mixin = Class.forName(pkg + "." + name);
                Constructor<?> constructor = mixin.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object instance = constructor.newInstance();
                for (Method handler : mixin.getDeclaredMethods()) {
                    Inject inject = handler.getAnnotation(Inject.class);
                    // Only @Inject at HEAD is honoured, and only stub methods that call
                    // cancelledAtHead run it; other injection points and other mixin annotations
                    // do nothing here.
                    if (inject == null || !inject.at()[0].value().equals("HEAD")) continue;
                    handler.setAccessible(true);
                    for (String target : mixinTargets(mixin)) {
                        for (String method : inject.method()) {
                            injections.computeIfAbsent(target + "." + method, key -> new ArrayList<>())
                                    .add(new Callback(instance, handler, inject.cancellable()));
                        }
                    }
                }
            }
        }
    }

    // @Mixin is kept only in the class file, so its targets are read with ASM, as Mixin does.
    private static List<String> mixinTargets(Class<?> mixin) throws IOException {
        List<String> targets = new ArrayList<>();
        try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            // Only class literals in value are read; targets given as strings in
                            // the targets attribute, which Mixin accepts, are skipped.
                            return name.equals("value") ? this : null;
                        }

                        @Override
                        public void visit(String name, Object value) {
                            if (value instanceof Type type) targets.add(type.getClassName());
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return targets;
    }

    private static JsonObject json(String resource) throws IOException {
        try (InputStream in = GameHost.class.getResourceAsStream("/" + resource)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static List<String> strings(JsonArray array) {
        List<String> values = new ArrayList<>();
        for (JsonElement element : array) {
            values.add(element.getAsString());
        }
        return values;
    }
}
