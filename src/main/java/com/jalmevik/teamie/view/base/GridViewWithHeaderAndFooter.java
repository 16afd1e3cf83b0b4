/*
 * Wraps the app's adapter in HeaderAdapter, which puts one full row of cells per header before the
 * app's cells. Header cells count as disabled and are never recycled. The click listener shifts
 * positions back by the header cell count. When the column count changes at measure time, the
 * wrapper is notified so the header rows are rebuilt.
 */
package com.jalmevik.teamie.view.base;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header rows above the adapter's cells (the school header of the discovery
 * page). Each header takes one row: its first cell holds the header stretched to the grid's
 * width, the other cells of the row stay blank. Item clicks report the adapter's own positions.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Headers in display order: header i fills row i of the grid.
     */
    private final ArrayList<View> mHeaderViews = new ArrayList<View>();
    private HeaderAdapter mHeaderAdapter;
    /**
     * Column count at the last header refresh; it starts at 0, so the first measure with a
     * positive count triggers a refresh.
     */
    private int mMeasuredColumns;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Before setAdapter the header is simply kept, and it shows once an adapter is wrapped.
     */
    public void addHeaderView(View v) {
        mHeaderViews.add(v);
        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View v) {
        if (mHeaderViews.remove(v) && mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Each call wraps anew and registers one more observer on the adapter given.
        mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mHeaderAdapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on header cells are dropped. Example: 2 headers and 3 columns give an
                // offset of 6, so a tap at grid position 7 is reported as 1.
                int offset = getHeaderCellCount();
                if (position >= offset) {
                    listener.onItemClick(parent, view, position - offset, id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The header rows take a whole number of cells, known once the columns are.
        if (mHeaderAdapter != null && getNumColumns() != mMeasuredColumns) {
            // Remembering the count makes the next measure, caused by the notify, find it
            // unchanged, so refreshes do not repeat.
            mMeasuredColumns = getNumColumns();
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    private int getColumns() {
        // The grid may report a non-positive count, for example before its first measure; treating
        // it as one column keeps the division and modulo in getView valid.
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    private int getHeaderCellCount() {
        return mHeaderViews.size() * getColumns();
    }

    /** Puts the header cells before the cells of the app's adapter. */
    private class HeaderAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Passes the app adapter's changes on, so the grid refreshes when that data changes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            // Example: 1 header, 4 columns and 10 items give 14 cells.
            return getHeaderCellCount() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int p = position - getHeaderCellCount();
            return p < 0 ? null : mAdapter.getItem(p);
        }

        @Override
        public long getItemId(int position) {
            int p = position - getHeaderCellCount();
            return p < 0 ? -1 : mAdapter.getItemId(p);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False makes the grid ask isEnabled for each cell, so header cells can be excluded.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = position - getHeaderCellCount();
            return p >= 0 && mAdapter.isEnabled(p);
        }

        @Override
        public int getViewTypeCount() {
            // Header cells take no type slot, since IGNORE_ITEM_VIEW_TYPE is not counted.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int p = position - getHeaderCellCount();
            // Header cells are made afresh each time, never recycled.
            return p < 0 ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(p);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int p = position - getHeaderCellCount();
            if (p >= 0) {
                return mAdapter.getView(p, convertView, parent);
            }
            // Example with 3 columns: position 4 belongs to header 1 at column 1 and gets a blank
            // cell; position 3 gets header 1's container.
            final View header = mHeaderViews.get(position / getColumns());
            if (position % getColumns() != 0) {
                // A blank cell as high as the header of its row.
                return new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                    }
                };
            }
            // A view has only one parent, so the header is taken out of the container that held it
            // before it is added to a new one.
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            FrameLayout container = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // The grid's inner width, forced with EXACTLY, lets the header span every
                    // column, not just one cell.
                    int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                            - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                            - GridViewWithHeaderAndFooter.this.getPaddingRight();
                    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                }
            };
            container.addView(header);
            return container;
        }
    }

}
