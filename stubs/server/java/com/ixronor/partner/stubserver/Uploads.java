package com.ixronor.partner.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Uploads of several files (uploadFiles: the "files" parts are kept by the server and served under /files/) and what
 * the answers tell of each file: its URL, an image's width and height, a recording's length in seconds, a
 * video's cover.
 */
class Uploads {

    static void register(BackendServer server) {
        // Several files: post photos (DF_FILE, an array) or one video (UAV_FILE, one object; its "data" array
        // holds the same file as the album screens read it).
        server.register("uploadFiles", call -> {
            JsonArray described = describeAll(call);
            String type = call.str("uploadType");
            if (("UAV_FILE".equals(type) || "UA_FILE".equals(type)) && described.size() > 0) {
                String userId = Records.user(call, "userId").get("user_id").getAsString();
                if (UserCenterEndpoints.canUpload(call.server.store, userId) < described.size()) {
                    throw new BackendServer.Refusal("1", "相册已到达最大数量");
                }
                JsonObject first = described.get(0).getAsJsonObject().deepCopy();
                JsonArray data = new JsonArray();
                for (int i = 0; i < described.size(); i++) {
                    JsonObject file = described.get(i).getAsJsonObject().deepCopy();
                    int albumType = "UAV_FILE".equals(type) ? 2 : 1;
                    file.addProperty("albumFileType", albumType);
                    JsonObject row = UserCenterEndpoints.addAlbumFile(call.server.store, userId, albumType,
                            file.get("userPhotoUrl").getAsString(), file.get("commentContentCover").getAsString(),
                            file.get("userPhotoUrlWide").getAsInt(), file.get("userPhotoUrlHigh").getAsInt(),
                            file.get("voiceLength").getAsInt());
                    file.add("uaId", row.get("user_album_id"));
                    data.add(file);
                }
                first.add("data", data);
                return first;
            }
            return described;
        });
    }

    private static JsonArray describeAll(Call call) {
        JsonArray described = new JsonArray();
        for (String url : call.files) {
            described.add(describe(call, url));
        }
        return described;
    }

    /** The answer keys the upload callers read, for one kept file. */
    static JsonObject describe(Call call, String url) {
        File file = local(call.server, url);
        JsonObject answer = new JsonObject();
        int width = call.integer("width", 0);
        int height = call.integer("height", 0);
        BufferedImage image = readImage(file);
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        }
        String cover = "";
        if (url.matches("(?i).*\\.(mp4|3gp|mov)$") && !isVoice(call)) {
            cover = keep(call.server, "cover.png", png(Math.max(width, 1), Math.max(height, 1)));
        }
        answer.addProperty("userPhotoUrl", url);
        answer.addProperty("userPhotoUrlWide", width);
        answer.addProperty("userPhotoUrlHigh", height);
        answer.addProperty("userCompressPhotoUrl", url);
        answer.addProperty("userCompressPhotoUrlWide", width);
        answer.addProperty("userCompressPhotoUrlHigh", height);
        answer.addProperty("commentContent", url);
        answer.addProperty("commentContentCover", cover);
        answer.addProperty("voiceLength", mediaSeconds(file));
        return answer;
    }

    private static boolean isVoice(Call call) {
        String type = String.valueOf(call.str("uploadType"));
        return type.equals("DFV_YY_FILE") || type.equals("RV_FILE") || type.equals("NA_FILE") || type.equals("OI_FILE");
    }

    static BufferedImage readImage(File file) {
        try {
            return file != null && file.isFile() ? ImageIO.read(file) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The length in whole seconds (at least 1) of an MP4/3GP recording, from its movie header; 0 if not one. */
    static int mediaSeconds(File file) {
        if (file == null || !file.isFile()) {
            return 0;
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            for (int i = 4; i + 4 <= bytes.length; i++) {
                if (bytes[i] == 'm' && bytes[i + 1] == 'v' && bytes[i + 2] == 'h' && bytes[i + 3] == 'd') {
                    int p = i + 4;
                    int version = bytes[p] & 0xff;
                    long scale;
                    long duration;
                    if (version == 1) {
                        scale = readUnsigned(bytes, p + 20, 4);
                        duration = readUnsigned(bytes, p + 24, 8);
                    } else {
                        scale = readUnsigned(bytes, p + 12, 4);
                        duration = readUnsigned(bytes, p + 16, 4);
                    }
                    return scale <= 0 ? 0 : (int) Math.max(1, Math.round((double) duration / scale));
                }
            }
        } catch (IOException | ArrayIndexOutOfBoundsException e) {
            return 0;
        }
        return 0;
    }

    private static long readUnsigned(byte[] bytes, int at, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (bytes[at + i] & 0xff);
        }
        return value;
    }

    /** A plain grey PNG of the given shape, at most 160 px wide (a video's cover: the server cannot decode video frames). */
    static byte[] png(int width, int height) {
        int w = Math.min(width, 160);
        int h = Math.max(1, (int) ((long) height * w / Math.max(width, 1)));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x60, 0x60, 0x60));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The kept file behind one of the server's /files/ URLs, or null. */
    static File local(BackendServer server, String url) {
        int at = url == null ? -1 : url.indexOf("/files/");
        return at < 0 ? null : new File(server.fileDir, url.substring(at + "/files/".length()));
    }

    /** Keeps content as a served file and answers its URL. */
    static String keep(BackendServer server, String fileName, byte[] content) {
        return keepAs(server, server.store.nextId() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_"), content);
    }

    /** Keeps content as the served file of that name and answers its URL. */
    static String keepAs(BackendServer server, String name, byte[] content) {
        try {
            Files.write(new File(server.fileDir, name).toPath(), content);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return server.url() + "files/" + name;
    }
}
