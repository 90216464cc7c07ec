package com.obletia.adapter;

import android.content.Context;

import com.obletia.activity.main;
import com.obletia.list.list_sort;

import java.util.List;

/**
 * The tag rows: as the category row, with the selection in main.tag and main.tagcheck.
 */
public class tagadapter extends sortadapter {

    public tagadapter(Context context, List<list_sort> tagList) {
        super(context, tagList);
    }

    @Override
    protected int checked() {
        return main.tagcheck;
    }

    @Override
    protected void select(int position, String id) {
        main.tagcheck = position;
        main.tag = id;
    }
}
