/*
 * Sends operator requests to an OpenAI-style chat-completions API and turns the reply into an
 * AiResult. The system prompt asks for a single JSON object, and parseReply maps that object onto
 * message, newline-separated game commands, one shell command and file writes; request turns every
 * failure into an error result instead. executeResult is a separate later step that sends the
 * commands, starts the shell command on a background thread and writes the files under the game
 * directory. describeCommand labels commands for display, and transcribeVoice posts recorded WAV
 * audio as multipart form data. Each call reads the current ModConfig and shares one HttpClient.
 */
package cz.jaltavik.aiadminassistant.client.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.jaltavik.aiadminassistant.AiAdminAssistantMod;
import cz.jaltavik.aiadminassistant.client.StealthChatController;
import cz.jaltavik.aiadminassistant.config.ModConfig;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class AiHandler {
    /**
     * A single client serves both chat requests and transcriptions; because sendAsync is used, the
     * thenApply and exceptionally stages may run on the client's threads rather than the game
     * thread.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private AiHandler() {
    }

    /** command holds one game command a line; command and systemCommand are "" when empty. */
    public record AiResult(String message, String command, String systemCommand, List<FileOp> files) {
    }

    /**
     * path is resolved against the game directory in executeResult, and content replaces the whole
     * file.
     */
    public record FileOp(String path, String content) {
    }

    /**
     * Never completes exceptionally: the screen only uses thenAccept and keeps its input disabled
     * until a result arrives, so every failure becomes an "AI error:" message.
     */
    public static CompletableFuture<AiResult> request(class_310 client, String text, String lang) {
        // Building the request can throw too (URI.create rejects a malformed apiUrl, for example),
        // so this catch also ends in an already completed error result.
        try {
            // Config is read on every call, so changes to apiKey or apiUrl take effect on the next
            // request without a reload.
            ModConfig.Data cfg = ModConfig.get();
            JsonArray messages = new JsonArray();
            // The system message goes first and the operator's text second; the prompt switches
            // language and WorldEdit rules from the arguments.
            messages.add(chatMessage("system", systemPrompt(lang, cfg.worldeditEnabled)));
            messages.add(chatMessage("user", text));
            JsonObject body = new JsonObject();
            body.addProperty("model", cfg.model);
            body.add("messages", messages);
            HttpRequest request = HttpRequest.newBuilder(URI.create(cfg.apiUrl + "/chat/completions"))
                    .header("Authorization", "Bearer " + cfg.apiKey)
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
            // A non-2xx status throws in checked and a malformed body throws in parseReply; both
            // arrive at exceptionally wrapped in a CompletionException, which errorResult unwraps.
            return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenApply(response -> parseReply(checked(response).body()))
                    .exceptionally(AiHandler::errorResult);
        } catch (RuntimeException e) {
            return CompletableFuture.completedFuture(errorResult(e));
        }
    }

    private static JsonObject chatMessage(String role, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("role", role);
        message.addProperty("content", content);
        return message;
    }

    /**
     * Only the exact string "cs_cz" selects Czech; any other value, null included, gives English.
     */
    private static String systemPrompt(String lang, boolean worldedit) {
        return "You are Sentic, an admin assistant inside Minecraft, working for a server operator. "
                + "Answer with exactly one JSON object and nothing else: "
                + "{\"message\": \"short answer for the operator\", "
                + "\"command\": \"game commands without a leading slash, one per line, or empty\", "
                + "\"system_command\": \"one shell command for the operator's computer, or empty\", "
                + "\"files\": [{\"path\": \"path under the game directory\", \"content\": \"file content\"}]}. "
                + "Nothing runs until the operator allows it. "
                + ("cs_cz".equals(lang) ? "Write the message in Czech. " : "Write the message in English. ")
                + (worldedit ? "WorldEdit is installed: you may use its // commands."
                        : "WorldEdit is not installed: never use its commands.");
    }

    /**
     * Integer division keeps the hundreds digit: 204 / 100 is 2 and passes, while 401 / 100 is 4
     * and throws, so the operator sees "AI error: HTTP 401 " followed by the response body.
     */
    private static HttpResponse<String> checked(HttpResponse<String> response) {
        if (response.statusCode() / 100 != 2) {
            throw new IllegalStateException("HTTP " + response.statusCode() + " " + response.body());
        }
        return response;
    }

    /** The assistant's content as Sentic's JSON answer; anything else is a plain message. */
    private static AiResult parseReply(String body) {
        // Expects choices[0].message.content as a string; a body without that shape throws here,
        // and request reports it as an AI error.
        String content = JsonParser.parseString(body).getAsJsonObject()
                .getAsJsonArray("choices").get(0).getAsJsonObject()
                .getAsJsonObject("message").get("content").getAsString();
        JsonObject answer;
        try {
            // The content itself must be a JSON object; plain text or an array throws, and the raw
            // content is then shown as the message with nothing to run.
            answer = JsonParser.parseString(content).getAsJsonObject();
        } catch (RuntimeException notJson) {
            return new AiResult(content, "", "", List.of());
        }
        List<FileOp> files = new ArrayList<>();
        // The pattern match treats a missing "files" key, or a value that is not an array, as no
        // file operations.
        if (answer.get("files") instanceof JsonArray array) {
            for (JsonElement file : array) {
                // An element that is not an object throws outside the notJson catch, so the whole
                // reply becomes an AI error.
                files.add(new FileOp(text(file.getAsJsonObject(), "path"), text(file.getAsJsonObject(), "content")));
            }
        }
        // Missing keys become "" through text, which is how an empty command or system command is
        // represented.
        return new AiResult(text(answer, "message"), text(answer, "command"), text(answer, "system_command"), files);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // A number or boolean comes back as its text, while an object or array value throws.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static AiResult errorResult(Throwable error) {
        // Failures from the async chain arrive wrapped in a CompletionException, while the direct
        // catch passes the raw exception; unwrapping shows the real cause in both cases.
        Throwable cause = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
        AiAdminAssistantMod.LOGGER.warn("Sentic request failed: {}", cause.toString());
        // Some exceptions carry no message, so the simple class name stands in for the detail.
        String detail = cause.getMessage() == null ? cause.getClass().getSimpleName() : cause.getMessage();
        return new AiResult("AI error: " + detail, "", "", List.of());
    }

    /**
     * Runs what the player allowed. Each command's feedback comes back through the chat HUD, so as
     * many messages are hidden as commands are sent.
     */
    public static void executeResult(class_310 client, AiResult result) {
        // lines() splits on any line terminator; blank lines are dropped and only one leading
        // slash is removed. For example, "time set day\n/weather clear" becomes ["time set day",
        // "weather clear"].
        List<String> commands = result.command().lines()
                .map(String::trim)
                .filter(line -> !line.isEmpty())
                .map(line -> line.startsWith("/") ? line.substring(1) : line)
                .toList();
        // The count is registered before anything is sent and equals the filtered list size (two
        // in the example above), so no more chat lines are hidden than commands produce.
        StealthChatController.suppressNext(commands.size());
        for (String command : commands) {
            // Commands are sent one by one in list order.
            client.field_1724.field_3944.method_45730(command);
        }
        // isBlank also skips a command made only of whitespace.
        if (!result.systemCommand().isBlank()) {
            // This returns at once, so the files below are written without waiting for the shell
            // command.
            runSystemCommand(result.systemCommand());
        }
        Path gameDir = FabricLoader.getInstance().getGameDir();
        for (FileOp file : result.files()) {
            // A relative path such as "notes/plan.txt" resolves to <gameDir>/notes/plan.txt; the
            // missing "notes" directory is created first.
            Path target = gameDir.resolve(file.path());
            try {
                if (target.getParent() != null) Files.createDirectories(target.getParent());
                // Written as UTF-8 and overwriting any existing file; a failure is logged, and the
                // remaining files are still written.
                Files.writeString(target, file.content());
            } catch (IOException e) {
                AiAdminAssistantMod.LOGGER.error("Could not write {}", target, e);
            }
        }
    }

    // Off the game thread, so a slow command doesn't freeze the game.
    private static void runSystemCommand(String command) {
        // Any os.name starting with "Windows" uses cmd /c, and everything else uses sh -c; the
        // whole string goes to the shell, so redirects such as "> system.txt" work.
        boolean windows = System.getProperty("os.name").startsWith("Windows");
        ProcessBuilder builder = windows ? new ProcessBuilder("cmd", "/c", command) : new ProcessBuilder("sh", "-c", command);
        // Merging stderr into stdout lets one readAllBytes drain all the output, and reading
        // before waitFor keeps the process from blocking on a full pipe.
        builder.redirectErrorStream(true);
        CompletableFuture.runAsync(() -> {
            try {
                Process process = builder.start();
                String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).strip();
                // waitFor is evaluated as a log argument only after the output has been read to
                // its end, so it returns the exit code of a finished process.
                AiAdminAssistantMod.LOGGER.info("System command `{}` exited with {}: {}", command, process.waitFor(), output);
            } catch (IOException | InterruptedException e) {
                AiAdminAssistantMod.LOGGER.error("System command `{}` failed", command, e);
            }
        });
    }

    /** One short line for the output: a label for common admin commands, else the command itself. */
    public static String describeCommand(String command) {
        // One leading slash is stripped, and a command that still starts with "/" was a WorldEdit
        // "//" command: "//set stone" gives "WorldEdit: //set stone", "time set day" gives "Set
        // time: /time set day" and "say hi" gives "/say hi".
        String plain = command.startsWith("/") ? command.substring(1) : command;
        String label = plain.startsWith("/") ? "WorldEdit" : switch (plain.split(" ")[0]) {
            case "tp", "teleport" -> "Teleport";
            case "give" -> "Give item";
            case "kill" -> "Kill";
            case "time" -> "Set time";
            case "weather" -> "Set weather";
            case "gamemode" -> "Game mode";
            default -> null;
        };
        return label == null ? "/" + plain : label + ": /" + plain;
    }

    /** The recorded WAV to the transcription API; completes with the recognised text. */
    public static CompletableFuture<String> transcribeVoice(byte[] audio) {
        ModConfig.Data cfg = ModConfig.get();
        // A fresh random boundary for each upload makes it unlikely to occur inside the audio
        // bytes.
        String boundary = "sentic-" + UUID.randomUUID();
        // The first part carries the model name and the second the file header; each header block
        // ends with a blank CRLF line before the part data.
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"model\"\r\n\r\nwhisper-1\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"audio.wav\"\r\n"
                + "Content-Type: audio/wav\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        // The closing delimiter is the boundary followed by "--", as multipart/form-data requires.
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        HttpRequest request = HttpRequest.newBuilder(URI.create(cfg.apiUrl + "/audio/transcriptions"))
                .header("Authorization", "Bearer " + cfg.apiKey)
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArrays(List.of(head, audio, tail)))
                .build();
        // There is no exceptionally here, unlike request: HTTP errors, connection failures and a
        // missing "text" field complete this future exceptionally, so callers must handle failure.
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> JsonParser.parseString(checked(response).body())
                        .getAsJsonObject().get("text").getAsString());
    }
}
