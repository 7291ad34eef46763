// Stand-in for the servers the app fetches from, on this machine: it serves the remote config
// (/mobile_config) and the ad consent vendor list (/pubvendors) from the files beside it, and answers
// definition requests (/word.json/WORD/definitions) from Debian's WordNet data (wordnet-base) in the
// JSON shape DefinitionFetcher reads. Start it with
//   java stubs/server/LocalServer.java [port] [folder] [wordnet folder]
// (defaults 8080, stubs/server, /usr/share/wordnet); it prints the address it listens on.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class LocalServer {
    static final String[][] PARTS = {{"noun", "noun"}, {"verb", "verb"}, {"adj", "adjective"}, {"adv", "adverb"}};
    static final String ATTRIBUTION = "from WordNet 3.0 Copyright 2006 by Princeton University. All rights reserved.";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        Path wordnet = Paths.get(args.length > 2 ? args[2] : "/usr/share/wordnet");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mobile_config", exchange -> send(exchange, Files.readAllBytes(folder.resolve("mobile_config.json"))));
        server.createContext("/pubvendors", exchange -> send(exchange, Files.readAllBytes(folder.resolve("pubvendors.json"))));
        server.createContext("/word.json/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String word = path.length > 2 ? path[2].toLowerCase() : "";
            send(exchange, definitions(wordnet, word).getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Every sense of the word in WordNet's index files, with the gloss from the data files. */
    static String definitions(Path wordnet, String word) throws IOException {
        List<String> entries = new ArrayList<>();
        for (String[] part : PARTS) {
            for (String line : Files.readAllLines(wordnet.resolve("index." + part[0]), StandardCharsets.ISO_8859_1)) {
                if (!line.startsWith(word + " ")) continue;
                String[] fields = line.trim().split(" ");
                int synsets = Integer.parseInt(fields[2]);
                try (RandomAccessFile data = new RandomAccessFile(wordnet.resolve("data." + part[0]).toFile(), "r")) {
                    for (int i = fields.length - synsets; i < fields.length; i++) {
                        data.seek(Long.parseLong(fields[i]));
                        String synset = data.readLine();
                        String gloss = synset.substring(synset.indexOf('|') + 1).trim();
                        entries.add("{\"partOfSpeech\":\"" + part[1] + "\",\"text\":\"" + escape(gloss)
                                + "\",\"attributionText\":\"" + ATTRIBUTION + "\"}");
                    }
                }
                break;
            }
        }
        return "[" + String.join(",", entries) + "]";
    }

    static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
