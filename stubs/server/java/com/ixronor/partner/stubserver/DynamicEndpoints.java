package com.ixronor.partner.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * Friends' posts: feed, detail, likes and shares, comments and replies (text or voice), comment likes, publish,
 * delete and close; and the post messages their owners receive. Tables: dynamics, dynamic_attributes,
 * dynamic_comments (replies carry parent_comment_id), comment_likes, dynamic_messages.
 */
class DynamicEndpoints {

    static final int LIKE = 1;
    static final int SHARE = 2;

    static void register(BackendServer server) {
        Store store = server.store;

        // The feed (or one user's posts with myUserId), newest first under the startTime cursor.
        server.register("getDynamicList", call -> {
            String viewer = Rows.userId(call, "userId");
            String owner = call.str("myUserId");
            long cursor = Paging.cursor(call, "startTime");
            List<JsonObject> rows = Paging.newestFirst(Rows.where(store, "dynamics",
                    row -> isLive(row) && (owner == null || Rows.same(row, "userId", owner))), "establishDate", cursor);
            JsonArray list = new JsonArray();
            for (JsonObject post : Paging.page(rows, call, 10)) {
                list.add(postItem(store, post, viewer));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("startTime", String.valueOf(cursor));
            answer.addProperty("count", rows.size());
            answer.addProperty("pageTotal", Paging.pageTotal(rows.size(), Paging.pageSize(call, 10)));
            answer.add("list", list);
            return answer;
        });
        server.register("getDynamicDetail", call -> {
            String viewer = Rows.userId(call, "userId");
            JsonObject post = store.find("dynamics", "myDynamicId", call.str("myDynamicId"));
            JsonObject answer = new JsonObject();
            if (post == null || Rows.same(post, "removed", true)) {
                answer.addProperty("isDz", 2);
                answer.addProperty("myDynamicStatus", 2);
                return answer;
            }
            JsonObject item = postItem(store, post, viewer);
            JsonObject info = new JsonObject();
            for (String key : new String[]{"myDynamicId", "userId", "userName", "userHeadPortrait", "sendPosition",
                    "positionDetails", "establishDate", "content", "dynamicType", "dzNumber", "type"}) {
                info.add(key, item.get(key));
            }
            info.addProperty("special_parameters", Rows.num(post, "special_parameters"));
            info.addProperty("is_deleted", isLive(post) ? 1 : 2);
            info.addProperty("isDelete", isLive(post) ? 1 : 2);
            info.addProperty("hide_type", Rows.num(post, "hide_type"));
            answer.add("info", info);
            answer.add("urlList", item.get("urlList"));
            answer.add("isDz", item.get("isDz"));
            answer.addProperty("myDynamicStatus", isLive(post) ? 1 : 2);
            return answer;
        });
        // Likes (type 1) of a post, newest first.
        server.register("getDynamicAttributeList", call -> {
            String postId = call.str("myDynamicId");
            int type = call.integer("myDynamicAttributeType", LIKE);
            long cursor = Paging.cursor(call, "startTime");
            List<JsonObject> rows = Paging.newestFirst(attributes(store, postId, type), "establish_time", cursor);
            JsonArray list = new JsonArray();
            for (JsonObject like : Paging.page(rows, call, 20)) {
                JsonObject person = new JsonObject();
                person.addProperty("userId", Rows.num(like, "userId"));
                person.addProperty("userHeadPortrait", Rows.userHead(store, Rows.str(like, "userId")));
                list.add(person);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("count", rows.size());
            answer.addProperty("startTime", String.valueOf(cursor));
            answer.add("list", list);
            return answer;
        });
        // A like is kept once per user (a second one answers returnMsg); a share is counted each time.
        server.register("addDynamicAttribute", call -> {
            JsonObject post = livePost(store, call.str("myDynamicId"));
            String userId = Rows.userId(call, "userId");
            int type = call.integer("myDynamicAttributeType", LIKE);
            String postId = Rows.str(post, "myDynamicId");
            if (type == LIKE && hasLiked(store, postId, userId)) {
                return returnMsg("已经点过赞了");
            }
            JsonObject attribute = new JsonObject();
            attribute.addProperty("myDynamicId", postId);
            attribute.addProperty("userId", userId);
            attribute.addProperty("type", type);
            attribute.addProperty("establish_time", System.currentTimeMillis());
            Rows.add(store, "dynamic_attributes", attribute);
            if (type == LIKE) {
                leaveMessage(store, Rows.str(post, "userId"), userId, postId, 1, "赞了你的动态");
            }
            return postItem(store, post, userId);
        });
        server.register("deleteDynamicAttribute", call -> {
            String postId = call.str("myDynamicId");
            String userId = Rows.userId(call, "userId");
            int type = call.integer("myDynamicAttributeType", LIKE);
            boolean removed;
            synchronized (store) {
                removed = store.table("dynamic_attributes").removeIf(row -> Rows.same(row, "myDynamicId", postId)
                        && Rows.same(row, "userId", userId) && Rows.same(row, "type", type));
            }
            if (!removed) {
                return returnMsg("还没有点过赞");
            }
            JsonObject post = store.find("dynamics", "myDynamicId", postId);
            return post == null ? new JsonObject() : postItem(store, post, userId);
        });
        // Comments of a post, oldest first (a new one goes to the end), under the startTime cursor.
        server.register("getDynamicComments", call -> {
            String viewer = Rows.userId(call, "userId");
            long cursor = Paging.cursor(call, "startTime");
            List<JsonObject> rows = Paging.oldestFirst(topComments(store, call.str("myDynamicId")), "establish_time", cursor);
            JsonArray list = new JsonArray();
            for (JsonObject comment : Paging.page(rows, call, 10)) {
                list.add(comment(store, comment, viewer));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("count", rows.size());
            answer.addProperty("startTime", String.valueOf(cursor));
            answer.add("plList", list);
            return answer;
        });
        // number 1 text, 2 voice (content the uploaded URL, contentVideoLength its seconds); the owner gets a message.
        server.register("addDynamicComment", call -> {
            JsonObject post = livePost(store, call.str("topicId"));
            String from = fromUser(call);
            JsonObject row = commentRow(store, call, from);
            row.addProperty("topic_id", Rows.str(post, "myDynamicId"));
            Rows.add(store, "dynamic_comments", row);
            leaveMessage(store, Rows.str(post, "userId"), from, Rows.str(post, "myDynamicId"), 4,
                    "：" + messageText(row));
            return comment(store, row, from);
        });
        // A reply under a top comment (commentId may name a reply: its top comment is meant); answers the top
        // comment with its replies.
        server.register("replyComment", call -> {
            JsonObject parent = store.find("dynamic_comments", "comment_id", call.str("commentId"));
            if (parent == null) {
                throw new BackendServer.Refusal("1", "no such comment");
            }
            if (parent.has("parent_comment_id")) {
                parent = store.find("dynamic_comments", "comment_id", Rows.str(parent, "parent_comment_id"));
            }
            JsonObject post = livePost(store, Rows.str(parent, "topic_id"));
            String from = fromUser(call);
            JsonObject row = commentRow(store, call, from);
            row.addProperty("topic_id", Rows.str(post, "myDynamicId"));
            row.addProperty("parent_comment_id", Rows.str(parent, "comment_id"));
            String to = call.has("toUid") ? call.str("toUid") : Rows.str(parent, "from_uid");
            row.addProperty("to_uid", to);
            row.addProperty("reply_id", call.has("replyId") ? call.str("replyId") : Rows.str(parent, "comment_id"));
            row.addProperty("reply_type", call.integer("replyType", 1));
            Rows.add(store, "dynamic_comments", row);
            leaveMessage(store, to, from, Rows.str(post, "myDynamicId"), 4, "：回复 " + messageText(row));
            return comment(store, parent, from);
        });
        server.register("addCommentLike", call -> {
            String commentId = call.str("commentId");
            String userId = Rows.userId(call, "userId");
            if (store.find("dynamic_comments", "comment_id", commentId) == null) {
                throw new BackendServer.Refusal("1", "no such comment");
            }
            if (commentLiked(store, commentId, userId)) {
                return returnMsg("已经点过赞了");
            }
            JsonObject like = new JsonObject();
            like.addProperty("comment_id", commentId);
            like.addProperty("user_id", userId);
            like.addProperty("type", call.integer("commentFabulousType", 1));
            Rows.add(store, "comment_likes", like);
            return commentLikes(store, commentId, userId);
        });
        server.register("cancelCommentLike", call -> {
            String commentId = call.str("commentId");
            String userId = Rows.userId(call, "userId");
            boolean removed;
            synchronized (store) {
                removed = store.table("comment_likes").removeIf(row -> Rows.same(row, "comment_id", commentId)
                        && Rows.same(row, "user_id", userId));
            }
            return removed ? commentLikes(store, commentId, userId) : returnMsg("还没有点过赞");
        });
        // A new post of the signed-in (or named) user; myDynamicFileUrl is the JSON array of uploaded files, each
        // with myDynamicFileType 1 photo / 2 video. Empty or over-long posts answer returnType 1.
        server.register("publishDynamic", call -> {
            String userId = Rows.userId(call, "userId");
            if (Rows.user(store, userId) == null) {
                throw new BackendServer.Refusal("2", "login expired");
            }
            String content = call.has("content") ? call.str("content") : "";
            JsonArray files = new JsonArray();
            if (call.has("myDynamicFileUrl")) {
                JsonElement parsed = JsonParser.parseString(call.str("myDynamicFileUrl"));
                for (JsonElement element : parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray()) {
                    files.add(postFile(store, element.getAsJsonObject()));
                }
            }
            JsonObject config = store.table("app_config").isEmpty() ? new JsonObject() : store.table("app_config").get(0);
            long contentSize = Rows.num(config, "content_size");
            if ((content.trim().isEmpty() && files.size() == 0) || (contentSize > 0 && content.length() > contentSize)) {
                JsonObject refused = new JsonObject();
                refused.addProperty("returnType", 1);
                return refused;
            }
            JsonObject post = new JsonObject();
            post.addProperty("myDynamicId", store.nextId());
            post.addProperty("userId", Long.parseLong(userId));
            post.addProperty("content", content);
            post.addProperty("sendPosition", call.has("sendPosition") ? call.str("sendPosition") : "");
            post.addProperty("positionDetails", call.has("positionDetails") ? call.str("positionDetails") : "");
            post.addProperty("dynamicType", call.integer("dynamicType", 1));
            post.addProperty("establishDate", System.currentTimeMillis());
            post.addProperty("is_deleted", 1);
            post.add("urlList", files);
            Rows.add(store, "dynamics", post);
            return postItem(store, post, userId);
        });
        // The owner removes a post: gone from the feed and the detail.
        server.register("deleteDynamic", call -> {
            String userId = Rows.userId(call, "userId");
            JsonObject post = store.find("dynamics", "myDynamicId", call.str("myDynamicId"));
            if (post == null || !Rows.same(post, "userId", userId)) {
                throw new BackendServer.Refusal("1", "not your post");
            }
            synchronized (store) {
                post.addProperty("removed", true);
            }
            return postItem(store, post, userId);
        });
        // Closed (isDelete 2) posts leave the feed; their detail says removed. isDelete 1 opens it again.
        server.register("closeDynamic", call -> {
            JsonObject post = store.find("dynamics", "myDynamicId", call.str("myDynamicId"));
            if (post == null) {
                throw new BackendServer.Refusal("1", "no such post");
            }
            synchronized (store) {
                post.addProperty("is_deleted", call.integer("isDelete", 2));
            }
            return postItem(store, post, Rows.userId(call, "userId"));
        });
        // Messages about the user's posts (likes, comments, replies), newest first; the ones answered are read.
        server.register("getDynamicMessages", call -> {
            String userId = Rows.userId(call, "receiveUserId");
            long cursor = Paging.cursor(call, "startTime");
            List<JsonObject> rows = Paging.newestFirst(Rows.where(store, "dynamic_messages",
                    row -> Rows.same(row, "receive_user_id", userId)), "establish_time", cursor);
            JsonArray list = new JsonArray();
            for (JsonObject message : Paging.page(rows, call, 10)) {
                synchronized (store) {
                    message.addProperty("read", true);
                }
                JsonObject item = new JsonObject();
                String actor = Rows.str(message, "user_id");
                item.addProperty("message_id", Rows.num(message, "message_id"));
                item.addProperty("my_dynamic_id", Rows.num(message, "my_dynamic_id"));
                item.addProperty("user_id", Rows.num(message, "user_id"));
                item.addProperty("user_name", Rows.userName(store, actor));
                item.addProperty("user_head_portrait", Rows.userHead(store, actor));
                item.addProperty("establish_time", Rows.num(message, "establish_time"));
                item.addProperty("message_type", Rows.num(message, "message_type"));
                item.addProperty("commentUserName", Rows.userName(store, actor));
                item.addProperty("message_content", Rows.str(message, "message_content"));
                list.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("dynamicMessage", list);
            answer.addProperty("startTime", String.valueOf(cursor));
            answer.addProperty("count", rows.size());
            return answer;
        });
    }

    private static boolean isLive(JsonObject post) {
        return !Rows.same(post, "removed", true) && !Rows.same(post, "is_deleted", 2);
    }

    private static JsonObject livePost(Store store, String postId) {
        JsonObject post = store.find("dynamics", "myDynamicId", String.valueOf(postId));
        if (post == null || Rows.same(post, "removed", true)) {
            throw new BackendServer.Refusal("1", "no such post: " + postId);
        }
        return post;
    }

    private static JsonObject returnMsg(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("returnMsg", text);
        return answer;
    }

    private static List<JsonObject> attributes(Store store, String postId, int type) {
        return Rows.where(store, "dynamic_attributes", row -> Rows.same(row, "myDynamicId", postId) && Rows.same(row, "type", type));
    }

    private static boolean hasLiked(Store store, String postId, String userId) {
        return userId != null && attributes(store, postId, LIKE).stream().anyMatch(row -> Rows.same(row, "userId", userId));
    }

    private static List<JsonObject> topComments(Store store, String postId) {
        return Rows.where(store, "dynamic_comments", row -> Rows.same(row, "topic_id", postId) && !row.has("parent_comment_id"));
    }

    /** A post as the feed, the home tab and publish's answer read it. */
    static JsonObject postItem(Store store, JsonObject post, String viewer) {
        String postId = Rows.str(post, "myDynamicId");
        String owner = Rows.str(post, "userId");
        JsonObject item = new JsonObject();
        item.addProperty("myDynamicId", Rows.num(post, "myDynamicId"));
        item.addProperty("userId", Rows.num(post, "userId"));
        item.addProperty("userName", Rows.userName(store, owner));
        item.addProperty("userHeadPortrait", Rows.userHead(store, owner));
        item.addProperty("establishDate", Rows.num(post, "establishDate"));
        item.addProperty("content", Rows.str(post, "content"));
        item.addProperty("sendPosition", Rows.str(post, "sendPosition"));
        item.addProperty("positionDetails", Rows.str(post, "positionDetails"));
        item.addProperty("dynamicType", Rows.num(post, "dynamicType"));
        item.addProperty("type", Rows.num(post, "dynamicType"));
        item.addProperty("dzNumber", attributes(store, postId, LIKE).size());
        item.addProperty("fxNumber", attributes(store, postId, SHARE).size());
        List<JsonObject> comments = Paging.oldestFirst(topComments(store, postId), "establish_time", Long.MAX_VALUE);
        item.addProperty("plNumber", comments.size());
        item.addProperty("isDz", hasLiked(store, postId, viewer) ? 1 : 2);
        item.add("urlList", post.has("urlList") ? post.get("urlList").deepCopy() : new JsonArray());
        JsonArray firstComments = new JsonArray();
        for (JsonObject comment : comments.subList(0, Math.min(3, comments.size()))) {
            firstComments.add(comment(store, comment, viewer));
        }
        item.add("plList", firstComments);
        return item;
    }

    /** One uploaded file of a new post, as urlList keeps it. */
    private static JsonObject postFile(Store store, JsonObject uploaded) {
        JsonObject file = new JsonObject();
        file.addProperty("dynamic_file_id", store.nextId());
        file.addProperty("establish_time", System.currentTimeMillis());
        file.addProperty("my_dynamic_file_url", Rows.str(uploaded, "userPhotoUrl"));
        file.addProperty("my_dynamic_file_type", uploaded.has("myDynamicFileType") ? Rows.num(uploaded, "myDynamicFileType") : 1);
        file.addProperty("my_dynamic_file_video_length", Rows.num(uploaded, "voiceLength"));
        file.addProperty("my_dynamic_file_wide", Rows.num(uploaded, "userPhotoUrlWide"));
        file.addProperty("my_dynamic_file_high", Rows.num(uploaded, "userPhotoUrlHigh"));
        file.addProperty("my_dynamic_file_cover", Rows.str(uploaded, "commentContentCover"));
        return file;
    }

    private static String fromUser(Call call) {
        String from = call.has("fromUid") ? call.str("fromUid") : Rows.userId(call, "userId");
        if (Rows.user(call.server.store, from) == null) {
            throw new BackendServer.Refusal("2", "login expired");
        }
        return from;
    }

    private static JsonObject commentRow(Store store, Call call, String from) {
        int number = call.integer("number", 1);
        String content = call.has("content") ? call.str("content") : "";
        if (content.trim().isEmpty()) {
            throw new BackendServer.Refusal("1", "empty comment");
        }
        JsonObject row = new JsonObject();
        row.addProperty("comment_id", store.nextId());
        row.addProperty("from_uid", Long.parseLong(from));
        row.addProperty("content", content);
        row.addProperty("number", number);
        int seconds = call.integer("contentVideoLength", 0);
        if (number == 2 && seconds <= 0) {
            seconds = Math.max(1, Uploads.mediaSeconds(Uploads.local(call.server, content)));
        }
        row.addProperty("content_video_length", number == 2 ? seconds : 0);
        row.addProperty("establish_time", System.currentTimeMillis());
        return row;
    }

    private static String messageText(JsonObject comment) {
        return Rows.num(comment, "number") == 2 ? "[语音]" : Rows.str(comment, "content");
    }

    private static boolean commentLiked(Store store, String commentId, String userId) {
        return Rows.count(store, "comment_likes", row -> Rows.same(row, "comment_id", commentId) && Rows.same(row, "user_id", userId)) > 0;
    }

    private static JsonObject commentLikes(Store store, String commentId, String userId) {
        JsonObject answer = new JsonObject();
        answer.addProperty("comment_id", Long.parseLong(commentId));
        answer.addProperty("dzNumber", Rows.count(store, "comment_likes", row -> Rows.same(row, "comment_id", commentId)));
        answer.addProperty("isDz", commentLiked(store, commentId, userId) ? 1 : 2);
        return answer;
    }

    /** A top comment with its replies (chrildList, oldest first), as the comment rows read it. */
    static JsonObject comment(Store store, JsonObject row, String viewer) {
        String commentId = Rows.str(row, "comment_id");
        String from = Rows.str(row, "from_uid");
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_id", Rows.num(row, "comment_id"));
        comment.addProperty("topic_id", Rows.num(row, "topic_id"));
        comment.addProperty("topic_type", 1);
        comment.addProperty("from_uid", Rows.num(row, "from_uid"));
        comment.addProperty("fromName", Rows.userName(store, from));
        comment.addProperty("userHeadPortrait", Rows.userHead(store, from));
        comment.addProperty("content", Rows.str(row, "content"));
        comment.addProperty("content_video_length", Rows.num(row, "content_video_length"));
        comment.addProperty("establish_time", Rows.num(row, "establish_time"));
        comment.addProperty("dzNumber", Rows.count(store, "comment_likes", like -> Rows.same(like, "comment_id", commentId)));
        comment.addProperty("isDz", commentLiked(store, commentId, viewer) ? 1 : 2);
        JsonArray children = new JsonArray();
        for (JsonObject reply : Paging.oldestFirst(Rows.where(store, "dynamic_comments",
                r -> Rows.same(r, "parent_comment_id", commentId)), "establish_time", Long.MAX_VALUE)) {
            String replyId = Rows.str(reply, "comment_id");
            JsonObject child = new JsonObject();
            child.addProperty("comment_id", Rows.num(reply, "comment_id"));
            child.addProperty("comment_reply_id", Rows.num(row, "comment_id"));
            child.addProperty("from_uid", Rows.num(reply, "from_uid"));
            child.addProperty("fromName", Rows.userName(store, Rows.str(reply, "from_uid")));
            child.addProperty("to_uid", Rows.num(reply, "to_uid"));
            child.addProperty("toName", Rows.userName(store, Rows.str(reply, "to_uid")));
            child.addProperty("reply_id", Rows.num(reply, "reply_id"));
            child.addProperty("reply_type", Rows.num(reply, "reply_type"));
            child.addProperty("content", Rows.str(reply, "content"));
            child.addProperty("content_video_length", Rows.num(reply, "content_video_length"));
            child.addProperty("establish_time", Rows.num(reply, "establish_time"));
            child.addProperty("dzNumber", Rows.count(store, "comment_likes", like -> Rows.same(like, "comment_id", replyId)));
            child.addProperty("isDz", commentLiked(store, replyId, viewer) ? 1 : 2);
            children.add(child);
        }
        comment.add("chrildList", children);
        return comment;
    }

    /** A message to a post's owner (or a replied user) about another user's like, comment or reply. */
    private static void leaveMessage(Store store, String receiver, String actor, String postId, int type, String content) {
        if (receiver == null || receiver.isEmpty() || receiver.equals(actor)) {
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("message_id", store.nextId());
        message.addProperty("receive_user_id", receiver);
        message.addProperty("user_id", Long.parseLong(actor));
        message.addProperty("my_dynamic_id", Long.parseLong(postId));
        message.addProperty("message_type", type);
        message.addProperty("message_content", content);
        message.addProperty("establish_time", System.currentTimeMillis());
        message.addProperty("read", false);
        Rows.add(store, "dynamic_messages", message);
    }
}
