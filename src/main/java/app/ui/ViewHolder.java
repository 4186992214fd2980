/*
 * Caches a row's icon and label views so reused rows skip lookups.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 用于缓存item view 显示在应用次面items
 */
public final class ViewHolder {
    public ImageView icon;
    public TextView label;
}
