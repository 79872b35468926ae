package com.ixronor.partner.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** uploadFile: one file part ("files"), answered by its upload type (the file itself is kept by the server). */
class UploadAnswers {

    static Object uploadFile(Store store, Call call) {
        if (call.files.isEmpty()) {
            throw new BackendServer.Refusal("1", "no file");
        }
        String url = call.files.get(0);
        String type = String.valueOf(call.str("uploadType"));
        switch (type) {
            case "RV_FILE": { // an answer's voice note
                JsonObject answer = new JsonObject();
                answer.addProperty("voiceLength", voiceSeconds(call));
                answer.addProperty("commentContent", url);
                return answer;
            }
            case "DFV_YY_FILE": { // a voice comment on a post
                JsonObject answer = new JsonObject();
                answer.addProperty("userPhotoUrl", url);
                answer.addProperty("voiceLength", voiceSeconds(call));
                return answer;
            }
            case "USER_FILE": { // the head image
                JsonObject user = Records.user(call, "userId");
                user.addProperty("user_head_portrait", url);
                JsonObject answer = new JsonObject();
                answer.addProperty("userPhotoUrl", url);
                answer.addProperty("user_head_portrait", url);
                return answer;
            }
            default: { // photos: MSU_FILE (an entry's photos), RU_FILE (an answer's photos) and the like
                int[] size = imageSize(call);
                JsonObject photo = new JsonObject();
                photo.addProperty("userPhotoUrl", url);
                photo.addProperty("userPhotoUrlWide", size[0]);
                photo.addProperty("userPhotoUrlHigh", size[1]);
                photo.addProperty("userCompressPhotoUrl", url);
                photo.addProperty("userCompressPhotoUrlWide", size[0]);
                photo.addProperty("userCompressPhotoUrlHigh", size[1]);
                JsonArray answer = new JsonArray();
                answer.add(photo);
                return answer;
            }
        }
    }

    /** The uploaded file's bytes, fetched back from the server's own /files/ path (empty where that fails). */
    static byte[] content(Call call) {
        try (InputStream in = new URL(call.files.get(0)).openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** Width and height of an uploaded image, 0 where it cannot be read. */
    static int[] imageSize(Call call) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(content(call)));
            return image == null ? new int[]{0, 0} : new int[]{image.getWidth(), image.getHeight()};
        } catch (IOException | RuntimeException e) {
            return new int[]{0, 0};
        }
    }

    /** The length in seconds of a 3gp/mp4 recording, read from its movie header ("mvhd"); at least 1. */
    static int voiceSeconds(Call call) {
        byte[] data = content(call);
        for (int i = 4; i + 28 < data.length; i++) {
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                int version = data[i + 4];
                int at = i + 8 + (version == 1 ? 16 : 8);
                long scale = readInt(data, at);
                long duration = version == 1 ? (readInt(data, at + 4) << 32) | readInt(data, at + 8) : readInt(data, at + 4);
                return scale <= 0 ? 1 : (int) Math.max(1, Math.round((double) duration / scale));
            }
        }
        return 1;
    }

    private static long readInt(byte[] data, int at) {
        return ((data[at] & 0xffL) << 24) | ((data[at + 1] & 0xffL) << 16) | ((data[at + 2] & 0xffL) << 8) | (data[at + 3] & 0xffL);
    }
}
