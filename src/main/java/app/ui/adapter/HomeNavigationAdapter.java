/*
 * Shows home navigation items as icon-and-title cells in a grid and tracks one selected position.
 * The adapter registers itself as the base adapter's item click listener, so row taps arrive in
 * onItemClick. There, an optional OnNavigationSelectListener may refuse the change. Each bind
 * marks the icon and title selected when the row matches selectedPosition, which lets state-based
 * drawables and colors restyle it. Every selection change redraws all rows through
 * notifyDataSetChanged.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrodor.pprobot.R;

import com.torrodor.base.BaseAdapter;
import com.torrodor.pprobot.app.AppAdapter;

/**
 *    desc   : 首页导航栏适配器
 */
public final class HomeNavigationAdapter
        extends AppAdapter<HomeNavigationAdapter.NavigationItem>
        implements BaseAdapter.OnItemClickListener {

    @Nullable
    private OnNavigationSelectListener listener;

    /**
     * Starts at 0, so the first item is drawn selected before any tap.
     */
    private int selectedPosition = 0;

    public HomeNavigationAdapter(Context context) {
        super(context);
        // This routes the base adapter's row clicks into onItemClick below.
        setOnItemClickListener(this);
    }

    /**
     * 获取当前选中的条目位置
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public RecyclerView.LayoutManager onCreateLayoutManager(Context context) {
        // Vertical grid whose span count is the item count. Unlike TabAdapter, no minimum
        // is enforced here.
        return new GridLayoutManager(context, getItemCount(), RecyclerView.VERTICAL, false);
    }

    @NonNull
    @Override
    public NavigationItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NavigationItemHolder();
    }

    /**
     * 设置选择监听器
     */
    public void setOnNavigationSelectListener(@Nullable OnNavigationSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Programmatic selection skips the listener and does no equality or range check. Calling it
     * with the current index still redraws every row.
     */
    public void setSelectedPosition(int index) {
        selectedPosition = index;
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position) {
        // Tapping the row that is already selected does nothing, and the listener is not called.
        if (selectedPosition == position) {
            return;
        }

        // With no listener, every tap on another row selects it.
        if (this.listener == null) {
            selectedPosition = position;
            notifyDataSetChanged();
            return;
        }

        // The listener is called while selectedPosition still holds the old index. Returning false
        // keeps the old selection and draws nothing new.
        if (this.listener.onSelect(position)) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public final class NavigationItemHolder extends ViewHolder {

        private final ImageView iconView;

        private final TextView titleView;

        private NavigationItemHolder() {
            super(R.layout.home_navigation_item);
            iconView = findViewById(R.id.iv_home_navigation_icon);
            titleView = findViewById(R.id.tv_home_navigation_title);
        }

        @Override
        public void onBindView(int position) {
            final NavigationItem item = getItem(position);
            iconView.setImageDrawable(item.getIcon());
            titleView.setText(item.getTitle());

            // Both views get the same flag, so a selector on either one follows the selection.
            iconView.setSelected(selectedPosition == position);
            titleView.setSelected(selectedPosition == position);
        }
    }

    /**
     * An immutable title-and-icon pair; the adapter's items are these objects.
     */
    public static class NavigationItem {

        private final String title;
        private final Drawable icon;

        public NavigationItem(String title, Drawable icon) {
            this.title = title;
            this.icon = icon;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }
    }

    public interface OnNavigationSelectListener {
        /**
         * 当某个首页导航被选择时回调
         *
         * @param index 导航索引
         *
         * @return true 选中该导航
         */
        boolean onSelect(int index);
    }
}
