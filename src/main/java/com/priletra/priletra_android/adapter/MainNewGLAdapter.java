/*
 * Feeds a grid of header shortcut icons, each with an icon, a title, an optional count badge and a
 * tap that opens WebViewActivity. The constructor first deletes entries whose show is 0 from the
 * list it is given, which changes the caller's list, and getView then reads the remaining entries
 * by position. Icons come from a fixed drawable array keyed by menuid when pic is empty, or from
 * ImageLoader otherwise. Badges are created once per recycled view and are shown or hidden from
 * the cnt string.
 */
package com.priletra.priletra_android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.bean.MainBean;
import com.priletra.priletra_android.ui.base.WebViewActivity;
import com.priletra.priletra_android.util.ImageLoaderUtils;
import com.priletra.priletra_android.util.UserManager;
import com.priletra.priletra_android.util.http.HostManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainNewGLAdapter extends BaseAdapter {
    Context mContext;
    List<MainBean.DataBean.HeadIconBean> headIconList;
    LayoutInflater inflater;
    /**
     * Collects each BadgeView created in getView, one per inflated cell.
     */
    private final List<BadgeView> badgeViewList;
    DisplayImageOptions options;
    int[] imgarray = {R.drawable.ic_xxld, R.drawable.ic_xsrb, R.drawable.ic_scsp, R.drawable.ic_tjkh, R.drawable.ic_kccx,R.drawable.ic_tjfy_6};
    public MainNewGLAdapter(Context mContext,List<MainBean.DataBean.HeadIconBean> headIconList) {
        this.mContext = mContext;
        this.headIconList = headIconList;
        badgeViewList=new ArrayList<BadgeView>();
        if (headIconList != null) {
            // drop the icons that are not to be shown
            for (Iterator<MainBean.DataBean.HeadIconBean> iterator = headIconList.iterator(); iterator.hasNext(); ) {
                MainBean.DataBean.HeadIconBean next = iterator.next();
                if (next.show==0){
                    iterator.remove();
                }
            }
            this.headIconList = headIconList;
            // inflater and options are set only for a non-null list; getCount then returns 0, so
            // getView is not called without them.
            inflater = LayoutInflater.from(mContext);
            options = ImageLoaderUtils.initOptions();
        }
    }

    @Override
    public int getCount() {
        return headIconList == null ? 0 : headIconList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mainfragment_gv, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        PackageInfo pi = null;
        try {
            pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        versionCode = pi.versionCode;
        if (headIconList.get(position).pic.equals("")){
            // menuid 1 to 6 picks imgarray[menuid - 1], e.g. 3 gives imgarray[2]; other values set
            // no image in this branch.
            switch (headIconList.get(position).menuid){
                case 1:
                    holder.img.setImageResource(imgarray[0]);
                    break;
                case 2:
                    holder.img.setImageResource(imgarray[1]);
                    break;
                case 3:
                    holder.img.setImageResource(imgarray[2]);
                    break;
                case 4:
                    holder.img.setImageResource(imgarray[3]);
                    break;
                case 5:
                    holder.img.setImageResource(imgarray[4]);
                    break;
                case 6:
                    holder.img.setImageResource(imgarray[5]);
                    break;
            }
        }else{
            ImageLoader.getInstance().displayImage(headIconList.get(position).pic, holder.img, options);
        }

            if (holder.badgeView == null) { // 角标跟着格子的 View（会被复用），每个 View 只包一次
                BadgeView badgeView = new BadgeView(mContext, holder.img);
                // Top-right placement, margin 2 and text size 9 are set once when the badge is
                // created and are not touched again on rebind.
                badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                badgeViewList.add(badgeView);
                holder.badgeView = badgeView;
                badgeView.setBadgeMargin(2);
                badgeView.setTextSize(9);
            }
            // The literal goes first, so a null cnt reaches the next branch instead of throwing.
            if ("0".equals(headIconList.get(position).cnt)) {
                holder.badgeView.hide();
            } else if (headIconList.get(position).cnt == null || !headIconList.get(position).cnt.matches("\\d+")) { // 空的或不是数字：不显示
                holder.badgeView.hide();
            } else {
                // Counts of 100 and above are capped: "150" shows "99+", while "42" is shown as
                // given.
                if (Integer.parseInt(headIconList.get(position).cnt) >= 100) {
                    holder.badgeView.setText("99+");
                } else {
                    holder.badgeView.setText(headIconList.get(position).cnt);
                }
                holder.badgeView.show();
            }


        holder.tv.setText(headIconList.get(position).title);

        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent inten = new Intent(mContext, WebViewActivity.class);
                // Built when the cell is tapped, from the current token and the versionCode field
                // set by the most recent getView.
                inten.putExtra("extra_url", HostManager.getApiHost() + headIconList.get(position).uri + "?pop=indexViewController&token=" + UserManager.getInstance()
                        .getToken(mContext)+"&versionCode="+versionCode);
                mContext.startActivity(inten);
            }
        });
        return convertView;
    }

    class ViewHolder{
        ImageView img;
        TextView tv;
        LinearLayout lin;
        BadgeView badgeView;
        public ViewHolder(View v){
            img = (ImageView) v.findViewById(R.id.item_mf_gv_img);
            tv = (TextView) v.findViewById(R.id.item_mf_gv_tv);
            lin = (LinearLayout) v.findViewById(R.id.item_mf_gv_lin);
        }
    }
    int versionCode;
}
