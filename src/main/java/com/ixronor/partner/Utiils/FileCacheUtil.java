/*
 * Reads the text asset named txtName plus ".txt" and decodes it as GBK, returning a fixed error
 * message instead of throwing when the asset cannot be opened or read.
 */
package com.ixronor.partner.Utiils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * assets 文本读取工具类
 */
public class FileCacheUtil {
    public static String readAssetText(Context context, String txtName) {
        String result;
        try {
            //通过Context得到AssetManager
            InputStream is = context.getAssets().open(txtName + ".txt");
            //得到一个长度，即byte的个数
            int lenght = is.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            //将文件中的数据读到byte数组中
            is.read(buffer);
            //关闭输入流
            is.close();
            // Assets stored in any other encoding come out garbled.
            result = new String(buffer, "gbk");
        } catch (IOException e) {
            e.printStackTrace();
            result = "读取错误，请检查文件名";
        }
        return result;
    }
}
