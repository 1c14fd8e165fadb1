/*
 * Feeds banner images to a pager and makes a banner of two or more images look endless by
 * reporting a huge page count and mapping each position back onto the list by remainder. Each page
 * loads its picture through the shared image loader. Touching a page pauses the auto-scroll run by
 * the given handler, and releasing it resumes that scroll.
 */
package com.priletra.priletra_android.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.bean.MainBean;
import com.priletra.priletra_android.util.ImageLoaderUtils;

import java.util.List;

public class MainVpAdapter extends PagerAdapter {
    Context mContext;
    List<MainBean.DataBean.BannerBean> bannerList;
    private Handler handler;

    public MainVpAdapter(Context context, List<MainBean.DataBean.BannerBean> bannerList, Handler handler) {
        this.mContext = context;
        this.bannerList = bannerList;
        this.handler = handler;

    }

    @Override
    public int getCount() {
        // With zero or one banner the real size is returned, so nothing loops. With more,
        // Integer.MAX_VALUE lets the pager keep scrolling.
        return bannerList.size() <= 1 ? bannerList.size() : Integer.MAX_VALUE;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(mContext, R.layout.imageview, null);
        ImageView imgview = (ImageView) view.findViewById(R.id.imageview);
        imgview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Passing null drops every pending message on this handler, which stops
                        // the auto-scroll while a finger is down.
                        handler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Queues message 1 two seconds after release to restart scrolling. Cancel
                        // does the same.
                        handler.sendEmptyMessageDelayed(1, 2000);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        handler.sendEmptyMessageDelayed(1, 2000);
                        break;
                }
                return true;//防止事件向下投递
            }
        });
        DisplayImageOptions options = ImageLoaderUtils.initOptions();
        // For example, position 7 with 3 banners maps to index 1. A banner whose pic is null stays
        // blank.
        if (bannerList.get(position % bannerList.size()).pic != null)
            ImageLoader.getInstance().displayImage(bannerList.get(position % bannerList.size()).pic, imgview, options);

        // The page view itself is the key object, which matches the identity check in
        // isViewFromObject and the removal in destroyItem.
        container.addView(view);

        return view;

    }
}
