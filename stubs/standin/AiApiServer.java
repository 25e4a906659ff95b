// Stand-in for the OpenAI-style AI API, on 127.0.0.1 (argument: the port). Chat completions answer
// with the last user message as the assistant's content, so a player who types Sentic's JSON
// answer drives every branch; transcriptions answer with the uploaded WAV's length.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class AiApiServer {
    private AiApiServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.err.println("[api] AI API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/chat/completions", exchange -> {
            JsonArray messages = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("messages");
            // The model and the Authorization header are ignored, and the reply holds only
            // choices[0].message, without the id, usage and finish_reason fields that the real API
            // returns.
            String content = "";
            for (JsonElement message : messages) {
                if (message.getAsJsonObject().get("role").getAsString().equals("user")) {
                    content = message.getAsJsonObject().get("content").getAsString();
                }
            }
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", content);
            JsonObject choice = new JsonObject();
            choice.add("message", message);
            JsonArray choices = new JsonArray();
            choices.add(choice);
            JsonObject reply = new JsonObject();
            reply.add("choices", choices);
            send(exchange, 200, reply);
        });
        server.createContext("/v1/audio/transcriptions", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            JsonObject reply = new JsonObject();
            // The multipart form is not parsed: the audio is read from the first RIFF header
            // onward, so the model field has no effect.
            int wav = new String(body, StandardCharsets.ISO_8859_1).indexOf("RIFF");
            try (AudioInputStream audio = AudioSystem.getAudioInputStream(
                    new ByteArrayInputStream(body, Math.max(wav, 0), body.length))) {
                float seconds = audio.getFrameLength() / audio.getFormat().getFrameRate();
                reply.addProperty("text", String.format("%.1f seconds of speech", seconds));
                send(exchange, 200, reply);
            } catch (UnsupportedAudioFileException e) {
                // The real API puts an object with a message under error, not a plain string.
                reply.addProperty("error", "no WAV file in the upload");
                send(exchange, 400, reply);
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
