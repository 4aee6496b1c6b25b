package com.privenor.ugc.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 投票人信息列表 (/epgx/activity/voteinfo/list)
 */
public class ItemListBean implements Serializable {
    private List<ListItemBean> items;

    public List<ListItemBean> getItems() {
        return items;
    }

    public static class ListItemBean implements Serializable {
        private String name;
        private String phone;
        private Integer quantity;   // 1: 当前选中

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public Integer getQuantity() {
            // A missing quantity reads as 0, so callers can compare it with 1 without a null
            // check.
            return quantity == null ? Integer.valueOf(0) : quantity;
        }
    }
}
