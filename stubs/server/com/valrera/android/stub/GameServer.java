/*
 * Answers HTTP posts on the loopback port taken from xs_server_url in strings.xml: the request
 * path without its leading slash picks the action, the body is parsed as a JSON object, and each
 * answer is built while holding the lock on this server, so state changes never interleave; an
 * unknown action gets a 404 with an empty body. All state is loaded again from game-server.json at
 * each start, and the seed's chanceSeconds become absolute expiry times at that moment. A
 * withdrawal lowers the tier's residue and puts a pending record first. A draw uses the chance
 * that expires soonest and cycles through the prize list. Any prize whose rewardType is not 1 adds
 * a reward valid for ten minutes. Records come in pages of ten.
 */
package com.valrera.android.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the game server, used by the tests and the start command (not part of the app).
 * It listens on 127.0.0.1 at the port of the app's setting xs_server_url, answers the actions
 * that the app posts ({"code":"0","msg":…,"data":…}, any other code an error) and keeps its
 * state in memory, seeded from game-server.json beside it.
 */
public class GameServer {
    private static final String SETTINGS = "src/main/res/values/strings.xml";
    private static final long REWARD_VALID_MS = 600 * 1000;

    private final HttpServer http;
    private final JsonObject state;
    private final List<Long> chances = new ArrayList<>();
    private int draws;

    private GameServer(int port) throws IOException {
        state = JsonParser.parseReader(new InputStreamReader(GameServer.class.getResourceAsStream("game-server.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement seconds : luckyDraw().getAsJsonArray("chanceSeconds")) {
            chances.add(System.currentTimeMillis() + seconds.getAsLong() * 1000);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            JsonObject params = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject answer;
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath().substring(1), params);
            }
            byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        http.start();
    }

    /**
     * Starts a server with fresh state on the port of the app's setting.
     */
    public static GameServer start() throws Exception {
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(SETTINGS)).getElementsByTagName("string");
        for (int i = 0; i < strings.getLength(); i++) {
            Element string = (Element) strings.item(i);
            if ("xs_server_url".equals(string.getAttribute("name"))) {
                return new GameServer(URI.create(string.getTextContent().trim()).getPort());
            }
        }
        throw new IllegalStateException("xs_server_url missing in " + SETTINGS);
    }

    public void stop() {
        http.stop(0);
    }

    private JsonObject luckyDraw() {
        return state.getAsJsonObject("luckyDraw");
    }

    private JsonObject answer(String action, JsonObject params) {
        JsonObject data = new JsonObject();
        switch (action) {
            case "init":
                return ok("", state.get("init"));
            case "withdraw/config":
                data.add("level", state.get("level"));
                data.add("tipBarList", state.get("tipBarList"));
                data.add("withdrawConfigs", state.get("amountTiers"));
                return ok("", data);
            case "xigua/rewardExplain/v3":
                JsonObject explain = new JsonObject();
                explain.add("level", state.get("level"));
                explain.add("withdrawConfigs", state.get("ballTiers"));
                data.add("xiGuaExplainV3", explain);
                return ok("", data);
            case "withdraw":
                return withdraw(params);
            case "withdraw/record":
                List<JsonElement> records = state.getAsJsonArray("records").asList();
                int from = Math.min(params.get("page").getAsInt() * 10, records.size());
                JsonArray page = new JsonArray();
                records.subList(from, Math.min(from + 10, records.size())).forEach(page::add);
                return ok("", page);
            case "luckyDraw/info":
                return ok("", luckyDrawInfo());
            case "luckyDraw":
                return draw();
            default:
                return null;
        }
    }

    /**
     * n is the tier's id; types 32 asks for a ball tier, else an amount tier. amount is the
     * player's balance.
     */
    private JsonObject withdraw(JsonObject params) {
        boolean ball = params.has("types") && params.get("types").getAsInt() == 32;
        for (JsonElement element : state.getAsJsonArray(ball ? "ballTiers" : "amountTiers")) {
            JsonObject tier = element.getAsJsonObject();
            if (tier.get("id").getAsInt() != params.get("n").getAsInt()) {
                continue;
            }
            int residue = tier.get("residue").getAsInt();
            if (tier.get("type").getAsInt() == 1 && residue <= 0) {
                return error("100008", "您已领取该福利");
            }
            if (tier.get("balance").getAsFloat() > params.get("amount").getAsFloat()) {
                return error("100003", "余额不足，无法提现");
            }
            tier.addProperty("residue", Math.max(0, residue - 1));
            JsonObject record = new JsonObject();
            record.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            record.add("amount", tier.get("balance"));
            record.addProperty("msg", "审核中");
            record.addProperty("info", "提现申请已提交，审核通过后到账微信零钱");
            state.getAsJsonArray("records").asList().add(0, record);
            return ok("提现申请已提交，请等待审核", null);
        }
        return error("100002", "提现档位不存在");
    }

    private JsonObject luckyDrawInfo() {
        long now = System.currentTimeMillis();
        chances.removeIf(expiry -> expiry <= now);
        JsonObject info = new JsonObject();
        info.add("score", luckyDraw().get("score"));
        info.add("nextDrawScore", luckyDraw().get("nextDrawScore"));
        JsonArray open = new JsonArray();
        chances.forEach(expiry -> open.add(String.valueOf(expiry)));
        info.add("chances", open);
        JsonArray rewards = luckyDraw().getAsJsonArray("rewards");
        rewards.asList().removeIf(reward -> reward.getAsJsonObject().get("expireTimeStamp").getAsLong() <= now);
        info.add("rewards", rewards);
        return info;
    }

    /**
     * Uses the chance that expires first; the prizes are given in the order of the seed's list.
     */
    private JsonObject draw() {
        long now = System.currentTimeMillis();
        chances.removeIf(expiry -> expiry <= now);
        if (chances.isEmpty()) {
            return error("100030", "暂无抽奖机会");
        }
        chances.remove(Collections.min(chances));
        JsonArray prizes = luckyDraw().getAsJsonArray("prizes");
        JsonObject prize = prizes.get(draws++ % prizes.size()).getAsJsonObject();
        if (prize.get("rewardType").getAsInt() != 1) {
            JsonObject reward = new JsonObject();
            reward.add("rewardValue", prize.get("rewardValue"));
            reward.addProperty("expireTimeStamp", now + REWARD_VALID_MS);
            luckyDraw().getAsJsonArray("rewards").add(reward);
        }
        return ok("", prize);
    }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject answer = error("0", msg);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject error(String code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }
}
