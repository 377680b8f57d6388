/*
 * Keeps a static list of filter choices and shows it in a dialog, where tapping an entry passes
 * that entry's id and value to the listener. FilterList stores three index-aligned lists filled
 * once by the static block, and the Adjustable helpers map a 0–100 percentage onto a numeric
 * range.
 */
package com.tencent.zebra.effect.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valtetor.filter.BaseFilter;

import java.util.LinkedList;
import java.util.List;

public class GPUImageFilterTools {

    public interface OnGpuImageFilterChosenListener {
        void onFilterChosen(int id, int value);
    }

    public static class FilterAdjuster {
        public FilterAdjuster(int type) {
        }

        public void adjust(int percentage) {}

        abstract class Adjustable<T extends BaseFilter> {
            /**
             * Integer division truncates: 50% between 10 and 30 gives 20*50/100+10 = 20, but 33%
             * of 0..10 gives 330/100 = 3.
             */
            protected int interpolateInt(int percentage, int a, int b) {
                return ((b - a) * percentage / 100 + a);
            }
            protected float interpolateFloat(int percentage, float a, float b) {
                // Float version of the same mapping: 33% of 0..10 gives 3.3.
                return ((b - a) * percentage / 100.0f + a);
            }
            private T filter;
            private Adjustable() {}
            @SuppressWarnings("unchecked")
            public Adjustable<T> setFilter(final BaseFilter filter) {
                // The cast is unchecked, so a filter of the wrong type is not caught here, only
                // where getFilter's result is used as T; returning this allows chained calls.
                this.filter = (T) filter;
                return this;
            }
            public T getFilter() {
                return filter;
            }
            public abstract void adjust(int percentage);
        }
    }

    public static class FilterList {
        /**
         * The three lists stay index-aligned because both add methods append to all of them
         * together; addFilter stores value 0.
         */
        public List<String> names = new LinkedList<String>();
        public List<Integer> ids = new LinkedList<Integer>();
        public List<Integer> values = new LinkedList<Integer>();

        public void addFilter(final String name, final Integer id) {
            names.add(name);
            ids.add(id);
            values.add(0);
        }

        public void addFilterWithValue(final String name, final Integer id, final Integer value) {
            names.add(name);
            ids.add(id);
            values.add(value);
        }

        public int size() {
            return names != null ? names.size() : 0;
        }
    }

    public static FilterList filterList = new FilterList();

    static {
        // Three entries share id 2 and differ only in value (8, 7, 103); the other two carry value
        // 0.
        filterList.addFilterWithValue("美白", 2, 8);
        filterList.addFilter("绚丽", 80);
        filterList.addFilter("清逸", 5);
        filterList.addFilterWithValue("粉嫩", 2, 7);
        filterList.addFilterWithValue("甜美", 2, 103);
    }

    public static void showFilterChooser(final Context c, final OnGpuImageFilterChosenListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Choose a filter");
        // 注意ids, names, values是一组
        builder.setItems(filterList.names.toArray(new String[filterList.names.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The tapped index selects the id and value at the same position; for example item
                // 3 gives id 2 and value 7.
                listener.onFilterChosen(filterList.ids.get(item), filterList.values.get(item));
            }
        });
        builder.create().show();
    }
}
