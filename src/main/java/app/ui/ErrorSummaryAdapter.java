/*
 * Supplies list rows that each show one failed plugin: an error icon and a label built from the
 * plugin's name, a localized load-error string and its state code. Rows are inflated once and then
 * reused through a ViewHolder stored in the view's tag.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sj.pluginmanager.R;

import model.PluginEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示插件错误信息的适配器
 */
public final class ErrorSummaryAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Holds PluginEntity objects; getView casts each element, so any other type fails there.
     */
    public List items;

    public ErrorSummaryAdapter(Context paramContext, ArrayList paramList) {
        this.context = paramContext;
        this.items = paramList;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int paramInt) {
        return items == null ? null : items.get(paramInt);
    }

    @Override
    public final long getItemId(int paramInt) {
        // Every row reports id 0.
        return 0L;
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        ViewHolder localViewHolder;
        // A recycled view already carries its ViewHolder in the tag, so findViewById runs only for
        // newly inflated rows.
        if (paramView == null) {
            paramView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.item_summary, null);

            localViewHolder = new ViewHolder();
            ImageView iv_show = (ImageView) paramView.findViewById(R.id.iv_summary);
            TextView tv_show = (TextView) paramView.findViewById(R.id.tv_summary);
            localViewHolder.icon = iv_show;
            localViewHolder.label = tv_show;
            paramView.setTag(localViewHolder);
        } else {
            localViewHolder = (ViewHolder) paramView.getTag();
        }

        //插件实体对象
        PluginEntity pluginEntity = (PluginEntity) items.get(paramInt);
        localViewHolder.icon.setImageResource(R.drawable.error);
        String title = pluginEntity.name;
        int errCode = pluginEntity.state;
        StringBuilder sb = new StringBuilder();

        if (title != null) {
            // Names of five or more characters are cut to the first five plus "..."; e.g.
            // "Weather" becomes "Weath...", "Maps" stays whole, and a null name adds nothing.
            if (title.length() < 5) {
                sb.append(title);
            } else {
                sb.append(title.substring(0, 5));
                sb.append("...");
            }
        }

        // The label reads name, error text, then the state in parentheses; e.g. "Weath..." plus
        // the text plus "(-11)".
        localViewHolder.label.setText(sb.append(context.getResources().getString(R.string.plugin_load_error)).append("(").append(errCode).append(")").toString());
        return paramView;
    }
}
