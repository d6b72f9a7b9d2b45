// Stand-in for the AI chat (aiChatUrl): the answer is worked out from the conversation sent, never one fixed reply.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.StandInServer.Reply;

public class ChatApi implements StandInServer.Area {

    @Override
    public void register(StandInServer s) {
        s.on("/api/ai/chat", req -> {
            if (s.area(Sessions.class).signedUser(req) == null) {
                return Reply.code(403, "登录已过期，请重新登录", null);
            }
            JsonArray messages = JsonParser.parseString(req.param("data")).getAsJsonObject().getAsJsonArray("messages");
            if (messages == null || messages.size() == 0) {
                return Reply.code(500, "对话内容为空", null);
            }
            JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
            String text = last.get("content").getAsString();
            int userTurns = 0;
            for (int i = 0; i < messages.size(); i++) {
                userTurns += "user".equals(messages.get(i).getAsJsonObject().get("role").getAsString()) ? 1 : 0;
            }
            Map<String, String> answer = new LinkedHashMap<>();
            answer.put("role", "assistant");
            answer.put("content", "第" + userTurns + "个问题，共" + text.length() + "个字：「" + new StringBuilder(text).reverse() + "」倒过来就是「" + text + "」");
            return Reply.ok(StandInServer.GSON.toJson(answer));
        });
    }
}
