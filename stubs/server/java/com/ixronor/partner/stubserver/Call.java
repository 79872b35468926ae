package com.ixronor.partner.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** One request: its decoded JSON parameters, the caller's token and the URLs of the files it uploaded. */
public class Call {

    public final BackendServer server;
    public final String token;
    public JsonObject params = new JsonObject();
    public final List<String> files = new ArrayList<>();

    Call(BackendServer server, String token) {
        this.server = server;
        this.token = token;
    }

    public boolean has(String name) {
        JsonElement value = params.get(name);
        return value != null && !value.isJsonNull() && !value.getAsString().isEmpty();
    }

    public String str(String name) {
        return has(name) ? params.get(name).getAsString() : null;
    }

    public int integer(String name, int fallback) {
        return has(name) ? Integer.parseInt(params.get(name).getAsString().trim()) : fallback;
    }

    /** The signed-in user the token names; refuses with code "2" (login expired) where there is none. */
    public JsonObject user() {
        JsonObject user = server.store.userByToken(token);
        if (user == null) {
            throw new BackendServer.Refusal("2", "login expired");
        }
        return user;
    }
}
