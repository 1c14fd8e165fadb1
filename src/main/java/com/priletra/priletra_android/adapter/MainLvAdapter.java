/*
 * Renders the main menu as a ListView in which each row is one menu group: a title from the
 * group's head and a GridLayout of its child entries, rebuilt on every getView. Only children with
 * show equal to 1 get a cell, each a quarter of the screen width wide. A cell's icon comes from a
 * menuid-to-drawable switch when pic is empty, or from ImageLoader otherwise. Tapping a cell opens
 * WebViewActivity with a URL built from the API host, the child's uri, the user token and the
 * app's versionCode, which getView copies into a field on each call.
 */
package com.priletra.priletra_android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.bean.MainBean;
import com.priletra.priletra_android.ui.base.WebViewActivity;
import com.priletra.priletra_android.util.CommonUtil;
import com.priletra.priletra_android.util.ImageLoaderUtils;
import com.priletra.priletra_android.util.UserManager;
import com.priletra.priletra_android.util.http.HostManager;

import java.util.List;

public class MainLvAdapter extends BaseAdapter {
    Context mContext;
    List<MainBean.DataBean.MlistBean> mlistBeanList;
    LayoutInflater inflater;

    DisplayImageOptions options;
    /**
     * Drawables indexed by the switch in getView: positions 0 to 12 and 14 to 29 pair with
     * specific menuid values, while index 13 is reached only through the default case.
     */
    int[] imgArray = {R.drawable.ic_lb_153, R.drawable.ic_dkxd_154, R.drawable.ic_yth_155,
            R.drawable.ic_khlb_156, R.drawable.ic_fl_157, R.drawable.ic_hmd_158,
            R.drawable.ic_spsc_159, R.drawable.ic_spzs_160, R.drawable.ic_spws_161,
            R.drawable.ic_yxhk_162, R.drawable.ic_yxgszy_163, R.drawable.ic_yxspbj_164, R.drawable.ic_yxyfs_165, R.drawable.img_bg,
            R.drawable.ic_xxlb_177, R.drawable.ic_ld_178,
            R.drawable.ic_ddbb_180,R.drawable.ic_qkbb_182,
            R.drawable.ic_rdzd_187,R.drawable.ic_qkhx_188,R.drawable.ic_cwqrd_189,
            R.drawable.ic_xxthh_190,R.drawable.ic_thhlb_191,R.drawable.ic_yhdz_192,
            R.drawable.ic_rkdlb_199,R.drawable.ic_ckdlb_200,R.drawable.ic_kccx_201,R.drawable.iv_yk_202,R.drawable.ic_fyjl_226,R.drawable.ic_zjrb_227};

    public MainLvAdapter(Context mContext, List<MainBean.DataBean.MlistBean> mlistBeanList) {
        this.mContext = mContext;
        this.mlistBeanList = mlistBeanList;
        inflater = LayoutInflater.from(mContext);
        // Built once here and reused for every remote icon load in getView.
        options = ImageLoaderUtils.initOptions();
    }

    @Override
    public int getCount() {
        return mlistBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        // getView reads mlistBeanList by position directly; these two methods return null and 0
        // for every index.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null convertView means a fresh row, so it is inflated and its views are cached in a
        // ViewHolder tag; otherwise the holder is reused, so everything written below must be set
        // again for the new position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mainfragment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PackageInfo pi = null;
        try {
            // Looks up this app's own package info to read the versionCode that goes into the link
            // built by the click handler.
            pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // One field is shared by all rows and read when a cell is tapped, not when it is bound.
        versionCode = pi.versionCode;
        holder.item_mf_lin.setVisibility(View.GONE); // 复用的行先隐藏，有要显示的二级菜单时再显示
        // A group with a null child list skips everything below, so only the hide step above
        // applies to it.
        if (mlistBeanList.get(position).child != null) {
            // The row becomes visible if at least one child has show == 1; a group whose children
            // are all hidden stays GONE.
            for (MainBean.DataBean.MlistBean.ChildBean mChild : mlistBeanList.get(position).child) {
                if (mChild.show == 1) {
                    holder.item_mf_lin.setVisibility(View.VISIBLE);
                }
            }


            if (mlistBeanList.get(position).head != null) {
                holder.tv_title.setText(mlistBeanList.get(position).head.title);
            } else {
                holder.tv_title.setText("");
            }

            // Clears cells added when this recycled row showed another group; without it, cells
            // would pile up on every rebind.
            holder.gridlayout.removeAllViews();

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

            int screenWidth = dm.widthPixels;
            // Cell height is CommonUtil.dip2px(mContext, 97), the same for every cell in every
            // row.
            int height=CommonUtil.dip2px(mContext,97);
            for (int i = 0; i < mlistBeanList.get(position).child.size(); i++) {
                if (mlistBeanList.get(position).child.get(i).show != 1) continue; // 不显示的二级菜单不画
                View child = View.inflate(mContext, R.layout.item_mf_lvgv, null);
                // Each cell is screenWidth/4 wide with integer division, e.g. a 1080 px screen
                // gives 270 px cells, so four fit across.
                LinearLayout.LayoutParams lp =     new LinearLayout.LayoutParams(screenWidth/4, height);

                TextView tv = (TextView) child.findViewById(R.id.item_mf_lvgv_tv);
                ImageView img = (ImageView) child.findViewById(R.id.item_mf_lvgv_img);
                LinearLayout linearLayout = (LinearLayout) child.findViewById(R.id.item_mf_lvgv_lin);

                // An empty pic selects a built-in icon; menuid is a String and must parse as an
                // int, or parseInt throws NumberFormatException.
                if (mlistBeanList.get(position).child.get(i).pic.equals("")){
                    // Example: menuid "177" maps to imgArray[14], while a value with no case, such
                    // as "170", falls to default and gets imgArray[13].
                    switch (Integer.parseInt(mlistBeanList.get(position).child.get(i).menuid)){
                        case 153:img.setImageResource(imgArray[0]);
                            break;
                        case 154:img.setImageResource(imgArray[1]);
                            break;
                        case 155:img.setImageResource(imgArray[2]);
                            break;
                        case 156:img.setImageResource(imgArray[3]);
                            break;
                        case 157:img.setImageResource(imgArray[4]);
                            break;
                        case 158:img.setImageResource(imgArray[5]);
                            break;
                        case 159:img.setImageResource(imgArray[6]);
                            break;
                        case 160:img.setImageResource(imgArray[7]);
                            break;
                        case 161:img.setImageResource(imgArray[8]);
                            break;
                        case 162:img.setImageResource(imgArray[9]);
                            break;
                        case 163:img.setImageResource(imgArray[10]);
                            break;
                        case 164:img.setImageResource(imgArray[11]);
                            break;
                        case 165:img.setImageResource(imgArray[12]);
                            break;
                        case 177:img.setImageResource(imgArray[14]);
                            break;
                        case 178:img.setImageResource(imgArray[15]);
                            break;
                        case 180:img.setImageResource(imgArray[16]);
                            break;
                        case 182:img.setImageResource(imgArray[17]);
                            break;
                        case 187:img.setImageResource(imgArray[18]);
                            break;
                        case 188:img.setImageResource(imgArray[19]);
                            break;

                        case 189:img.setImageResource(imgArray[20]);
                            break;
                        case 190:img.setImageResource(imgArray[21]);
                            break;
                        case 191:img.setImageResource(imgArray[22]);
                            break;
                        case 192:img.setImageResource(imgArray[23]);
                            break;
                        case 199:img.setImageResource(imgArray[24]);
                            break;
                        case 200:img.setImageResource(imgArray[25]);
                            break;
                        case 201:img.setImageResource(imgArray[26]);
                            break;
                        case 202:img.setImageResource(imgArray[27]);
                            break;
                        case 226:img.setImageResource(imgArray[28]);
                            break;
                        case 227:img.setImageResource(imgArray[29]);
                            break;
                        default:
                            img.setImageResource(imgArray[13]);
                            break;
                    }
                }else {
                    // A non-empty pic is loaded by ImageLoader into this cell's ImageView, using
                    // the shared options.
                    ImageLoader.getInstance().displayImage(mlistBeanList.get(position).child.get(i).pic, img , options );
                }

                tv.setText(mlistBeanList.get(position).child.get(i).title + "");
                // position is a final parameter but i changes on every pass, so a final copy is
                // captured for the click listener.
                final int finalI = i;
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent inten = new Intent(mContext, WebViewActivity.class);
                        // The URL is host plus uri plus a query with pop, the token and
                        // versionCode; the token is fetched when the cell is tapped, not when it
                        // is bound.
                        inten.putExtra("extra_url", HostManager.getApiHost() + mlistBeanList.get(position).child.get(finalI).uri + "?pop=indexViewController&token=" + UserManager.getInstance()
                                .getToken(mContext)+"&versionCode="+versionCode);
                        mContext.startActivity(inten);

                    }
                });
                holder.gridlayout.addView(child, lp);
            }
        }
        return convertView;
    }

    int versionCode;

    class ViewHolder {
        LinearLayout item_mf_lin;
        TextView tv_title;
        GridLayout gridlayout;


        /**
         * Looks up the three views once per inflated row; getView reaches them through the tag
         * after that.
         */
        public ViewHolder(View view) {
            tv_title = (TextView) view.findViewById(R.id.item_mf_tv_title);
            gridlayout = (GridLayout) view.findViewById(R.id.gridlayout);
            item_mf_lin = (LinearLayout) view.findViewById(R.id.item_mf_lin);
        }
    }
}
