/*
 * Builds a new Universal Image Loader option set that caches in memory and on disk, decodes as
 * RGB_565, and shows the same placeholder while loading, for empty addresses and on failure.
 */
package com.priletra.priletra_android.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.priletra.priletra_android.R;

/**
 * 图片加载配置
 */
public class ImageLoaderUtils {

    /**
     * 图片显示配置：内存和磁盘缓存，加载中/失败时显示默认图
     */
    public static DisplayImageOptions initOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_bg)
                .showImageForEmptyUri(R.drawable.img_bg)
                .showImageOnFail(R.drawable.img_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
