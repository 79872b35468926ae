// Makes the placeholder art of the icon-only buttons: one solid shape each, in its colour, with the button's word,
// written to src/main/res/drawable-xhdpi (twice the dp size in pixels). Run from the project's root, once, where a
// CJK font is installed (Debian: fonts-wqy-microhei):  java build/Placeholders.java
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * A one-off generator with only a main method; main reads each ICONS row by column index, so a new
 * row must keep its six columns in the order the ICONS comment gives, and every run rewrites each
 * PNG of the same name.
 */
public class Placeholders {

    /** Drawable name, shape (o oval, r rounded square), size in dp, fill ARGB, word ARGB, word. */
    static final String[][] ICONS = {
        {"blinddate_havecar", "r", "20", "FF2E7DD2", "FFFFFFFF", "有车"},
        {"blinddate_havehouse", "r", "20", "FF43A047", "FFFFFFFF", "有房"},
        {"blinddate_nocar", "r", "20", "FFCCCCCC", "FF555555", "无车"},
        {"blinddate_nohouse", "r", "20", "FFDDDDDD", "FF555555", "无房"},
        {"bd_close", "o", "24", "FF999999", "FFFFFFFF", "关闭"},
        {"bd_edit", "r", "24", "FF4A90E2", "FFFFFFFF", "修改"},
        {"bd_manyphotos", "r", "20", "99000000", "FFFFFFFF", "多图"},
        {"bd_phone", "r", "28", "FF2E9E5B", "FFFFFFFF", "电话"},
        {"bd_play_begin", "o", "40", "FF2E9E5B", "FFFFFFFF", "播放"},
        {"bd_play_no", "o", "40", "FFCCCCCC", "FF666666", "播放"},
        {"bd_play_pause", "o", "40", "FFF5A623", "FF333333", "停止"},
        {"bd_record_begin", "o", "56", "FFE53E3E", "FFFFFFFF", "录音"},
        {"bd_record_finish", "r", "56", "FF8B0000", "FFFFFFFF", "停止"},
        {"bd_share", "r", "24", "FF4A90E2", "FFFFFFFF", "分享"},
        {"dyn_ic_back", "r", "20", "FF666666", "FFFFFFFF", "返回"},
        {"dyn_ic_close", "r", "24", "FFCCCCCC", "FF333333", "关闭"},
        {"dyn_ic_comment", "r", "16", "FF2196F3", "FFFFFFFF", "评论"},
        {"dyn_ic_confirm", "o", "48", "FF2E9E5B", "FFFFFFFF", "确定"},
        {"dyn_ic_delete", "r", "40", "FFE53E3E", "FFFFFFFF", "删除"},
        {"dyn_ic_keyboard", "r", "24", "FFFF9800", "FF333333", "键盘"},
        {"dyn_ic_voice", "o", "24", "FF2196F3", "FFFFFFFF", "语音"},
        {"dyn_ic_more", "o", "20", "FF999999", "FFFFFFFF", "更多"},
        {"dyn_ic_pause", "r", "48", "FFFF9800", "FF333333", "暂停"},
        {"dyn_ic_play", "o", "48", "FF4CAF50", "FFFFFFFF", "播放"},
        {"dyn_ic_record_start", "o", "64", "FFE53E3E", "FFFFFFFF", "录制"},
        {"dyn_ic_record_end", "r", "56", "FFB71C1C", "FFFFFFFF", "停止"},
        {"dyn_ic_share", "o", "20", "FF4CAF50", "FFFFFFFF", "分享"},
        {"gooddynamic", "o", "24", "FF999999", "FFFFFFFF", "赞"},
        {"gooddynamic_press", "o", "24", "FFE53E3E", "FFFFFFFF", "已赞"},
        {"invite_useruploadphoto", "r", "64", "FFD0D0D0", "FF555555", "邀请上传"},
        {"mainarea_date", "r", "24", "FFEF6C00", "FFFFFFFF", "日历"},
        {"mainarea_publish", "o", "40", "FF2E9E5B", "FFFFFFFF", "发布"},
        {"publishphote", "r", "80", "FFE0E0E0", "FF666666", "添加"},
        {"shop_icon_back", "r", "20", "FF666666", "FFFFFFFF", "返回"},
        {"shop_icon_font", "r", "20", "FF3F7FBF", "FFFFFFFF", "字号"},
        {"shop_icon_share", "r", "20", "FF2E9E5B", "FFFFFFFF", "分享"},
        {"shop_parcel_open", "o", "88", "FFF5C242", "FF8B4513", "开"},
        {"upload_photo", "r", "64", "FFC8C8C8", "FF555555", "上传"},
        {"videoplay_click", "o", "40", "CC333333", "FFFFFFFF", "播放"},
    };

    public static void main(String[] args) throws Exception {
        // Set first, before any AWT class is touched, so fonts and images can be drawn on a
        // machine with no display.
        System.setProperty("java.awt.headless", "true");
        // Font.createFont gives a one-point font, which is why each icon derives its own size
        // below; a missing or unreadable font file throws here, before any PNG is written.
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/wqy/wqy-microhei.ttc"));
        File folder = new File("src/main/res/drawable-xhdpi");
        // The path is relative to the working directory, and the result of mkdirs is not read, so
        // a folder that cannot be made shows up as an exception from ImageIO.write.
        folder.mkdirs();
        for (String[] icon : ICONS) {
            // xhdpi is twice mdpi, so dp doubles to pixels: "20" gives a 40 by 40 image and "88"
            // gives 176; a size that is not an integer stops the run with NumberFormatException.
            int px = Integer.parseInt(icon[2]) * 2;
            BufferedImage image = new BufferedImage(px, px, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // The hex colour is parsed as a long because values such as FF2E7DD2 exceed
            // Integer.MAX_VALUE; the int cast keeps the low 32 bits and hasalpha makes the top
            // byte the alpha, so "99000000" is black at alpha 153 of 255.
            g.setColor(new Color((int) Long.parseLong(icon[3], 16), true));
            // Any shape code other than "o" falls through to the rounded square.
            boolean oval = icon[1].equals("o");
            if (oval) {
                g.fillOval(0, 0, px, px);
            } else {
                // Corner arcs are a quarter of the side, e.g. 10 px arcs on a 40 px icon.
                g.fillRoundRect(0, 0, px, px, px / 4, px / 4);
            }
            String word = icon[5];
            // Width the word may fill, smaller in a circle whose sides curve in: 33.6 px of a 48
            // px oval against 41.28 px of a 48 px square.
            float inner = px * (oval ? 0.7f : 0.86f);
            // The inner width is split evenly over the characters and capped at half the side:
            // "关闭" on a 48 px oval gets 33.6 / 2 = 16.8, while "开" on 176 px would get 123.2 and
            // is capped to 88; length() counts UTF-16 units, one per character for these words.
            g.setFont(font.deriveFont(Math.min(inner / word.length(), px * 0.5f)));
            FontMetrics metrics = g.getFontMetrics();
            g.setColor(new Color((int) Long.parseLong(icon[4], 16), true));
            // x centres the measured width; y puts the baseline one ascent below the top of the
            // ascent-plus-descent box, which centres that box vertically.
            g.drawString(word, (px - metrics.stringWidth(word)) / 2f,
                    (px - metrics.getAscent() - metrics.getDescent()) / 2f + metrics.getAscent());
            g.dispose();
            // The file name is the drawable name, which Android resource names limit to lowercase
            // letters, digits and underscores.
            ImageIO.write(image, "png", new File(folder, icon[0] + ".png"));
        }
    }
}
