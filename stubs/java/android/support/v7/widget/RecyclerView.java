// 替代品：代替 Android Support 库（v7 recyclerview）的 RecyclerView，只写本应用调用到的成员。
// 一个纵向的 LinearLayout：每一项建一个 ViewHolder 并绑定；notify* 时重建子 View
// （notifyItemMoved 只挪动已有的 View，保住正在拖动的 ViewHolder）。
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Every item becomes a child of a LinearLayout, with one freshly created and bound holder per item
 * and no recycling or scrolling, unlike the Support library RecyclerView, which extends ViewGroup
 * and binds only visible items.
 */
public class RecyclerView extends LinearLayout {

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener activeListener;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.views.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.views.add(this);
        }
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        if (layoutManager instanceof LinearLayoutManager) {
            setOrientation(((LinearLayoutManager) layoutManager).getOrientation());
        }
    }

    /** 列表大小不变的提示，这里什么也不用做 */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** 按适配器里的位置找 ViewHolder，找不到返回 null */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    /** 本列表某个子 View 的 ViewHolder */
    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    /** 坐标（本 View 内）下面的子 View，算上平移 */
    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float left = child.getLeft() + child.getTranslationX();
            float top = child.getTop() + child.getTranslationY();
            if (x >= left && x < left + child.getWidth() && y >= top && y < top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    /** 全部重建：每一项新建一个 ViewHolder 并绑定 */
    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        holders.clear();
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            holder.position = i;
            holders.add(holder);
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    /** 把 from 处的一项挪到 to 处，不重新绑定，然后立刻重新排版 */
    void move(int from, int to) {
        if (from < 0 || to < 0 || from >= holders.size() || to >= holders.size() || from == to) {
            rebuild();
            return;
        }
        ViewHolder holder = holders.remove(from);
        holders.add(to, holder);
        removeView(holder.itemView);
        addView(holder.itemView, to);
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).position = i;
        }
        if (getWidth() > 0) {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    }

    // ---- 触摸：先交给 OnItemTouchListener（ItemTouchHelper 用） ----

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.remove(listener);
        if (activeListener == listener) {
            activeListener = null;
        }
    }

    private boolean dispatchToListeners(MotionEvent e) {
        int action = e.getActionMasked();
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (activeListener != null) {
            OnItemTouchListener listener = activeListener;
            if (end) {
                activeListener = null;
            }
            listener.onTouchEvent(this, e);
            return true;
        }
        for (OnItemTouchListener listener : new ArrayList<>(touchListeners)) {
            if (listener.onInterceptTouchEvent(this, e)) {
                activeListener = end ? null : listener;
                listener.onTouchEvent(this, e);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return dispatchToListeners(e) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // 有监听者时要收到整个手势，所以总是返回 true
        return dispatchToListeners(e) || !touchListeners.isEmpty() || super.onTouchEvent(e);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        for (OnItemTouchListener listener : new ArrayList<>(touchListeners)) {
            listener.onRequestDisallowInterceptTouchEvent(disallow);
        }
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallow);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        // 用着这个适配器的列表（弱引用，列表被丢掉后自动消失）
        final Set<RecyclerView> views = Collections.newSetFromMap(new WeakHashMap<RecyclerView, Boolean>());

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Rebuilds every row immediately, whereas the library only marks the data changed and
         * rebinds during the next layout pass.
         */
        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<>(views)) {
                rv.rebuild();
            }
        }

        /**
         * Moves the row and lays it out at once with no animation, unlike the library, which
         * animates the move in a later layout pass.
         */
        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (RecyclerView rv : new ArrayList<>(views)) {
                rv.move(fromPosition, toPosition);
            }
        }

        /**
         * Rebuilds all rows instead of removing and animating the one item as the library does.
         */
        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Returns the index set at build or move time with no pending-update check, whereas the
         * library can return NO_POSITION.
         */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }
}
