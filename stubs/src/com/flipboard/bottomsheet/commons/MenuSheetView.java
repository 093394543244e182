// Stand-in for the com.flipboard.bottomsheet commons library: a sheet listing the items of a menu resource.
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class MenuSheetView extends LinearLayout {
    public enum MenuType { LIST, GRID }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final OnMenuItemClickListener listener;
    private final LinearLayout items;

    public MenuSheetView(Context context, MenuType menuType, String title, OnMenuItemClickListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        addView(row(title));
        items = new LinearLayout(context);
        // GRID here only lays the items out in one horizontal row, unlike the library, which shows
        // them in a grid of columns.
        items.setOrientation(menuType == MenuType.GRID ? HORIZONTAL : VERTICAL);
        addView(items);
    }

    public void inflateMenu(int menuRes) {
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            // Each row shows only the item's title, while the library also shows the item's icon.
            TextView row = row(item.getTitle());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMenuItemClick(item);
                }
            });
            items.addView(row);
        }
    }

    private TextView row(CharSequence text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        int p = (int) (16 * getResources().getDisplayMetrics().density);
        tv.setPadding(p, p, p, p);
        return tv;
    }
}
