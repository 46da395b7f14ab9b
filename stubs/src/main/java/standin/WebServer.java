// Stand-in for GrammarFix's web services: the cloud grammar API, correcting with LanguageTool (yandex: spelling
// only), and SpigotMC's update API. Start: WebServer <port> <resource> <version>
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.languagetool.JLanguageTool;
import org.languagetool.Languages;
import org.languagetool.rules.RuleMatch;

public class WebServer {
    public static void main(String[] args) throws IOException {
        JLanguageTool languageTool = new JLanguageTool(Languages.getLanguageForShortCode("en-US"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/legacy/update.php", exchange -> answer(exchange, query(exchange).equals(args[1]) ? args[2] : null));
        server.createContext("/grammarfix/", exchange -> {
            StringBuilder message = new StringBuilder(query(exchange));
            boolean spellingOnly = exchange.getRequestURI().getPath().equals("/grammarfix/yandex/");
            List<RuleMatch> matches = languageTool.check(message.toString());
            for (int i = matches.size() - 1; i >= 0; i--) {
                RuleMatch match = matches.get(i);
                if (match.getSuggestedReplacements().isEmpty() || spellingOnly && !match.getRule().isDictionaryBasedSpellingRule()) continue;
                message.replace(match.getFromPos(), match.getToPos(), match.getSuggestedReplacements().get(0));
            }
            answer(exchange, new Gson().toJson(Map.of("result", message.toString())));
        });
        server.start();
    }

    private static String query(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return URLDecoder.decode(query.substring(query.indexOf('=') + 1), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
