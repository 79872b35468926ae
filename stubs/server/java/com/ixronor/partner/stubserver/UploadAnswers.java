package com.ixronor.partner.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;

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

    /** Width and height of the uploaded image, 0 where it cannot be read. */
    static int[] imageSize(Call call) {
        BufferedImage image = Uploads.readImage(Uploads.local(call.server, call.files.get(0)));
        return image == null ? new int[]{0, 0} : new int[]{image.getWidth(), image.getHeight()};
    }

    /** The length in seconds of the uploaded 3gp/mp4 recording; at least 1. */
    static int voiceSeconds(Call call) {
        return Math.max(1, Uploads.mediaSeconds(Uploads.local(call.server, call.files.get(0))));
    }
}
