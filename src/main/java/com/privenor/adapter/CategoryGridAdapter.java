package com.privenor.adapter;

import android.content.Context;

import com.base.application.MyApplication.CaseEnum;
import com.jalnotor.sdk.category.CategoryBean;

import java.util.ArrayList;

/**
 * 分类宫格适配器（B/D/E 类栏目首页的分类宫格），与 CategoryListAdapter 相同
 */
public class CategoryGridAdapter extends CategoryListAdapter {

    /**
     * The list, context and case type are passed unchanged to CategoryListAdapter.
     */
    public CategoryGridAdapter(ArrayList<CategoryBean> list, Context context, CaseEnum caseType) {
        super(list, context, caseType);
    }
}
