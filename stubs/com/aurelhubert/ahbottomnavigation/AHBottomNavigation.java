// Stand-in for AHBottomNavigation (the served 2.1.0 is built on the pre-AndroidX support library
// and cannot link here): a horizontal bar with one tab per added item. Each tab shows the item's
// icon and title and a badge with the text given to setNotification ("" hides it). The selected
// tab is drawn in the accent colour, the others in the inactive colour. A tap selects the tab and
// calls the listener; the first tab starts selected.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {

    /** Only the state the app uses: titles are always shown. */
    public enum TitleState {
        ALWAYS_SHOW
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<FrameLayout> tabs = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int currentItem = 0;
    private int accentColor = Color.BLACK;
    private int inactiveColor = Color.GRAY;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(AHBottomNavigationItem item) {
        final int position = tabs.size();
        Context context = getContext();

        FrameLayout tab = new FrameLayout(context);
        TextView title = new TextView(context);
        title.setText(context.getString(item.getTitleRes()));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setCompoundDrawablesWithIntrinsicBounds(0, item.getDrawableRes(), 0, 0);
        tab.addView(title, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        TextView badge = new TextView(context);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setTextColor(Color.WHITE);
        badge.setBackgroundColor(Color.RED);
        badge.setGravity(Gravity.CENTER);
        badge.setVisibility(View.GONE);
        tab.addView(badge, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));

        View.OnClickListener onTap = v -> selectTab(position);
        tab.setOnClickListener(onTap);
        title.setOnClickListener(onTap);

        addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        tabs.add(tab);
        titles.add(title);
        badges.add(badge);
        updateColors();
    }

    public void setDefaultBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setTitleState(TitleState titleState) {
        // Titles are always shown, the one state there is.
    }

    public void setAccentColor(int color) {
        accentColor = color;
        updateColors();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        updateColors();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows text as the badge of the tab at itemPosition; an empty text removes the badge. */
    public void setNotification(String text, int itemPosition) {
        TextView badge = badges.get(itemPosition);
        badge.setText(text);
        badge.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * The tab is selected before the listener is called, and the listener's result is ignored. The
     * library calls the listener first and keeps the old tab when the listener returns false.
     */
    private void selectTab(int position) {
        boolean wasSelected = position == currentItem;
        currentItem = position;
        updateColors();
        if (listener != null) {
            listener.onTabSelected(position, wasSelected);
        }
    }

    private void updateColors() {
        for (int i = 0; i < titles.size(); i++) {
            int color = i == currentItem ? accentColor : inactiveColor;
            TextView title = titles.get(i);
            title.setTextColor(color);
            title.setCompoundDrawableTintList(ColorStateList.valueOf(color));
        }
    }
}
