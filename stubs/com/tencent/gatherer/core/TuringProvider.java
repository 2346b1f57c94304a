// Stand-in for the ticket SDK's ticket provider (com.tencent.gatherer.core.TuringProvider): gets the device's
// ticket from the ticket service through the app's HTTP adapter, and keeps it in memory and in a file.
package com.tencent.gatherer.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.tencent.gatherer.core.internal.provider.ProviderMethodPriorityImpl;
import com.tencent.gatherer.sdk.GathererConfig;
import com.tencent.gatherer.sdk.GathererSDK;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class TuringProvider {
    public static final int ERR_NOT_FOUND = -1;
    public static final int ERR_SERVICE = -2;

    private final GathererConfig config;
    private volatile String cached;

    public TuringProvider(GathererConfig config) {
        this.config = config;
    }

    public ProviderResult getTAIDTicket(ProviderMethodPriorityImpl priority) {
        int error = ERR_NOT_FOUND;
        for (int method : priority.methods()) {
            String ticket = null;
            if (method == ProviderMethodPriorityImpl.CACHE) {
                ticket = cached;
            } else if (method == ProviderMethodPriorityImpl.FILE) {
                ticket = readFile();
            } else {
                ticket = fetch();
                if (ticket == null) {
                    error = ERR_SERVICE;
                }
            }
            if (ticket != null && !ticket.isEmpty()) {
                if (method != ProviderMethodPriorityImpl.CACHE) {
                    cached = ticket;
                }
                if (method == ProviderMethodPriorityImpl.INTERFACE) {
                    writeFile(ticket);
                }
                return new ProviderResult(true, ticket, 0);
            }
        }
        return new ProviderResult(false, null, error);
    }

    private String fetch() {
        String url = GathererSDK.serviceUrl;
        if (url == null || config.http == null) {
            return null;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("device", deviceId(config.context));
            request.put("channel", config.channel);
            String reply = config.http.post(url, "application/json", request.toString());
            return new JSONObject(reply == null ? "{}" : reply).optString("ticket", null);
        } catch (Exception e) {
            return null;
        }
    }

    private File file() {
        return new File(config.context.getFilesDir(), "gatherer_ticket");
    }

    private String readFile() {
        try {
            return new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private void writeFile(String ticket) {
        try {
            file().getParentFile().mkdirs();
            Files.write(file().toPath(), ticket.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
        }
    }

    private static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("gatherer", Context.MODE_PRIVATE);
        id = prefs.getString("device", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device", id).apply();
        }
        return id;
    }
}
