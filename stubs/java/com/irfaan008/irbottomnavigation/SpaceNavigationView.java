/*
 * Stand-in for the bottom-navigation library's SpaceNavigationView, which no package registry
 * serves: a horizontal bar that shows its items, with the centre button between the two halves,
 * marks the selected item and reports taps to its SpaceOnClickListener.
 */
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SpaceNavigationView extends LinearLayout {
    private static final String SELECTED = "space.selected";
    private final ArrayList<SpaceItem> items = new ArrayList<>();
    private final ArrayList<Button> buttons = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int selected = 0;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * This stub only reads the selected index back from the bundle, and nothing in it writes that
     * key. The library view also offers onSaveInstanceState(Bundle) to store the index.
     */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) selected = savedInstanceState.getInt(SELECTED, 0);
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        build();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    private void build() {
        removeAllViews();
        buttons.clear();
        for (int i = 0; i < items.size(); i++) {
            if (i == (items.size() + 1) / 2) addView(centreButton(), weighted());
            final int index = i;
            Button button = new Button(getContext());
            button.setText(items.get(i).itemName);
            button.setCompoundDrawablesWithIntrinsicBounds(0, items.get(i).itemIcon, 0, 0);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            buttons.add(button);
            addView(button, weighted());
        }
        mark();
    }

    private Button centreButton() {
        Button centre = new Button(getContext());
        centre.setText("+");
        centre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCentreButtonClick();
            }
        });
        return centre;
    }

    private void select(int index) {
        String name = items.get(index).itemName;
        if (index == selected) {
            if (listener != null) listener.onItemReselected(index, name);
            return;
        }
        selected = index;
        mark();
        if (listener != null) listener.onItemClick(index, name);
    }

    private void mark() {
        for (int i = 0; i < buttons.size(); i++)
            buttons.get(i).setTextColor(i == selected ? Color.BLUE : Color.DKGRAY);
    }

    private LayoutParams weighted() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
    }
}
