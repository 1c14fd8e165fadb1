/*
 * Binds a list of message-category entries to swipeable list rows, one row per entry in the list
 * passed in. getView reuses rows through a ViewHolder tag, fills in title, content, formatted
 * time, an unread-count badge and a category icon, then binds three click handlers to the current
 * position again. The read and delete handlers call UserAPI and change the same list the adapter
 * reads from only on success, by resetting the count to "0" or removing the entry, before
 * redrawing. Every created row's SwipeLinearLayout is remembered so that onDirectionJudged can
 * call scrollAuto(1) on the other rows when one row starts a gesture.
 */
package com.priletra.priletra_android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.bean.MsgBean;
import com.priletra.priletra_android.ui.MessageDetiaActivity;
import com.priletra.priletra_android.ui.TestActivity;
import com.priletra.priletra_android.util.CommonUtil;
import com.priletra.priletra_android.util.http.ResponseHandler;
import com.priletra.priletra_android.widget.SwipeLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息的adapter 1、创建一个ViewHolder类，这个是用来存放item布局中的子View
 * 这么做是因为convertView内容的重载是非常消耗资源的, 因此我们对convertView进行重用，因此就不用总是执行findViewById
 */

public class MessageListviewAdapter extends BaseAdapter implements SwipeLinearLayout.OnSwipeListener {

    Context mContext;
    /**
     * Entries are read by position on every bind and changed by the read and delete callbacks; the
     * caller's list object itself is kept, so those changes show wherever else that list is used.
     */
    List<MsgBean.DataBean.MlistBean> mlistBean;
    LayoutInflater inflater;
    /**
     * Gets one entry per row view ever inflated, added only when convertView is null, so its size
     * follows the number of created views, not the number of items.
     */
    List<SwipeLinearLayout> swipeLinearLayouts = new ArrayList<>();
    private final List<BadgeView> badgeViewList;
    /**
     * Icons are picked by index, and getView maps category codes to them out of order: code 1 to
     * index 0, 7 to 1, 3 to 2, 6 to 3, 8 to 4, 9 to 5 and 10 to 6.
     */
    int[] imgarray = {
            R.drawable.ic_xsddmsg,
            R.drawable.ic_cgddmsg,
            R.drawable.ic_xtmsg,
            R.drawable.ic_bjdmsg,
            R.drawable.ic_gstg,
            R.drawable.ic_ywmsg,
            R.drawable.ic_xx};

    /**
     * Keeps the list by reference and builds the inflater from the same context that is later used
     * to start activities and call the API.
     */
    public MessageListviewAdapter(Context mContext, List<MsgBean.DataBean.MlistBean> mlistBean) {
        this.mContext = mContext;
        this.mlistBean = mlistBean;
        inflater = LayoutInflater.from(mContext);
        badgeViewList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // The row count follows the live list size, so after a delete removes an entry,
        // notifyDataSetChanged shows one row fewer.
        return mlistBean.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows also register their swipe layout in swipeLinearLayouts; recycled rows come with
        // a holder in their tag and are already in that list.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list, null);
            holder = new ViewHolder(convertView);
            swipeLinearLayouts.add(holder.sll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The raw ctime is first turned into a date string by stampToDate and then passed through
        // formatDateTime for display.
        String ctime = CommonUtil.stampToDate(mlistBean.get(position).getCtime());
        holder.msg_tv_title.setText(mlistBean.get(position).getName());
        holder.msg_tv_msg.setText(mlistBean.get(position).getContent());
        holder.msg_tv_tiem.setText(CommonUtil.formatDateTime(ctime));
        if (holder.badgeView == null) { // 角标跟着行的 View（会被复用），每个 View 只包一次
            BadgeView badgeView = new BadgeView(mContext, holder.msgImg);
            badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            badgeViewList.add(badgeView);
            holder.badgeView = badgeView;
            badgeView.setBadgeMargin(2);
            badgeView.setTextSize(9);
        }
        // Badge rules: "0", null or any text that is not all digits hides it; a digit string of
        // 100 or more shows "99+", so "150" gives "99+" while "7" shows "7".
        if ("0".equals(mlistBean.get(position).getNcnt())) {
            holder.badgeView.hide();
        } else if (mlistBean.get(position).getNcnt() == null || !mlistBean.get(position).getNcnt().matches("\\d+")) { // 空的或不是数字：不显示
            holder.badgeView.hide();
        } else {
            if (Integer.parseInt(mlistBean.get(position).getNcnt()) >= 100) {
                holder.badgeView.setText("99+");
            } else {
                holder.badgeView.setText(mlistBean.get(position).getNcnt());
            }
            holder.badgeView.show();
        }
        // getCate must hold an integer string, as parseInt throws NumberFormatException otherwise;
        // codes without a case, such as 2, leave the image view as it already was.
        switch (Integer.parseInt(mlistBean.get(position).getCate())) {
            case 1:
                holder.msgImg.setImageResource(imgarray[0]);
                break;
            case 3:
                holder.msgImg.setImageResource(imgarray[2]);
                break;
            case 6:
                holder.msgImg.setImageResource(imgarray[3]);
                break;
            case 7:
                holder.msgImg.setImageResource(imgarray[1]);
                break;
            case 8:
                holder.msgImg.setImageResource(imgarray[4]);
                break;
            case 9:
                holder.msgImg.setImageResource(imgarray[5]);
                break;
            case 10:
                holder.msgImg.setImageResource(imgarray[6]);
                break;
            default:
                break;
        }


        holder.sll.scrollTo(0, 0);  //初始化  adapter 是复用的
        // Copied to a final local so the anonymous listeners below can reach this row's swipe
        // layout.
        final ViewHolder finalHolder = holder;
        // Listeners are replaced on every bind, so a recycled row acts on the position it
        // currently shows, not the one it was created for.
        holder.ll_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail screen with the entry's name and category code as extras named
                // title and cateid.
                Intent intent = new Intent(mContext, MessageDetiaActivity.class);
                intent.putExtra("title", mlistBean.get(position).getName());
                intent.putExtra("cateid", mlistBean.get(position).getCate());
                mContext.startActivity(intent);
                finalHolder.sll.scrollAuto(1);
            }
        });

        holder.tv_yidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalHolder.sll.scrollAuto(1);
                // The list changes only when the server call succeeds; on failure the handler does
                // nothing and the badge stays as it was.
                UserAPI.readMList(mContext, mlistBean.get(position).getCate(), new ResponseHandler() {
                    @Override
                    public void onSuccess(String responseString) {
                        // Setting the count to "0" makes the next bind take the hide branch of the
                        // badge check.
                        mlistBean.get(position).setNcnt("0");
                        notifyDataSetChanged();
                        TestActivity.getInstance().isMsgCnt();
                    }

                    @Override
                    public void onFailure(String responseString, String errorMessage) {
                    }
                });
            }
        });

        holder.tv_setdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalHolder.sll.scrollAuto(1);
                UserAPI.delMList(mContext, mlistBean.get(position).getCate(), new ResponseHandler() {
                    @Override
                    public void onSuccess(String responseString) {
                        // Removing by the captured position shifts every later entry down by one
                        // before the redraw.
                        mlistBean.remove(position);
                        notifyDataSetChanged();
                        TestActivity.getInstance().isMsgCnt();
                    }

                    @Override
                    public void onFailure(String responseString, String errorMessage) {
                    }
                });

            }
        });
        return convertView;
    }

    /**
     * Holds the child views of one item_list row, looked up once in the constructor, plus the
     * badge that getView attaches later.
     */
    class ViewHolder {

        SwipeLinearLayout sll;
        View ll_left;
        View right;
        View tv_yidu;
        View tv_setdel;
        TextView msg_tv_title;
        TextView msg_tv_tiem;
        TextView msg_tv_msg;
        ImageView msgImg;
        BadgeView badgeView;

        public ViewHolder(View v) {
            sll = (SwipeLinearLayout) v.findViewById(R.id.sll);
            ll_left = v.findViewById(R.id.ll_left);
            right = v.findViewById(R.id.item_manager_right);
            tv_yidu = v.findViewById(R.id.setread);
            tv_setdel = v.findViewById(R.id.setdel);
            msg_tv_title = (TextView) v.findViewById(R.id.msg_tv_title);
            msg_tv_tiem = (TextView) v.findViewById(R.id.msg_tv_tiem);
            msg_tv_msg = (TextView) v.findViewById(R.id.msg_tv_msg);
            msgImg = (ImageView) v.findViewById(R.id.msgImg);
            // Every row reports its gestures to this adapter, which is how onDirectionJudged gets
            // to see all rows.
            sll.setOnSwipeListener(MessageListviewAdapter.this);
        }
    }

    @Override
    public void onDirectionJudged(SwipeLinearLayout thisSll, boolean isHorizontal) {
        // For a vertical gesture every remembered row gets scrollAuto(1); for a horizontal one all
        // rows except the one being swiped do, so only that row is left alone.
        if (!isHorizontal) {
            for (SwipeLinearLayout sll : swipeLinearLayouts) {
                if (sll != null)
                    sll.scrollAuto(1);
            }
        } else {
            for (SwipeLinearLayout sll : swipeLinearLayouts) {
                // Null entries are skipped, and equals picks out the row that started the gesture.
                if (sll == null || sll.equals(thisSll)) {
                    continue;
                }
                sll.scrollAuto(1);
            }
        }
    }
}
