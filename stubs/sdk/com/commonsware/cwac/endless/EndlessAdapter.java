package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Stand-in for cwac-endless's EndlessAdapter: wraps a list adapter and, while appending is on,
 * shows one more row at the end, the pending view. Showing it runs cacheInBackground() on a
 * background thread, then appendCachedData() on the main thread, and tells the list. The data rows
 * are the wrapped adapter's; the pending row has a view type of its own after the wrapped ones.
 */
public abstract class EndlessAdapter extends BaseAdapter {
    private static final String TAG = "EndlessAdapter";

    private final ListAdapter wrapped;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // The wrapped adapter's row count as of the last notification: cacheInBackground() may add
    // rows to its data before the list is told.
    private int count = -1;
    private boolean keepOnAppending = true;
    private boolean loading;
    private View pendingView;

    public EndlessAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
        wrapped.registerDataSetObserver(new DataSetObserver() {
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

    /**
     * Loads the next page off the main thread; returns whether there may be more.
     */
    protected abstract boolean cacheInBackground() throws Exception;

    /**
     * Adds the page just loaded, on the main thread.
     */
    protected abstract void appendCachedData();

    protected abstract View getPendingView(ViewGroup parent);

    public void restartAppending() {
        keepOnAppending = true;
        notifyDataSetChanged();
    }

    public void stopAppending() {
        keepOnAppending = false;
        notifyDataSetChanged();
    }

    private int dataCount() {
        if (count < 0) {
            count = wrapped.getCount();
        }
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        count = wrapped.getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        count = wrapped.getCount();
        super.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return dataCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < dataCount() ? wrapped.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position < dataCount() ? wrapped.getItemId(position) : -1;
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < dataCount() ? wrapped.getItemViewType(position) : wrapped.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < dataCount() && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < dataCount()) {
            return wrapped.getView(position, convertView, parent);
        }
        if (pendingView == null) {
            pendingView = getPendingView(parent);
        }
        if (!loading) {
            loading = true;
            load();
        }
        return pendingView;
    }

    private void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean more;
                try {
                    more = cacheInBackground();
                } catch (Exception e) {
                    // A failure is only logged and ends appending in this stub; cwac-endless hands
                    // the exception to onException() instead.
                    Log.e(TAG, "cacheInBackground failed", e);
                    more = false;
                }
                final boolean keep = more;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        keepOnAppending = keep;
                        appendCachedData();
                        loading = false;
                        pendingView = null;
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
