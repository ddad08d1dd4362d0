/*
 * Models a paged list response: HttpData is parameterised with ListBean, which carries one page's
 * number, the page size, the overall total and that page's items.
 */
package com.torrodor.pprobot.http.model;

import java.util.List;

/**
 * 返回分页的列表数据实体类
 */
public class HttpListData<T> extends HttpData<HttpListData.ListBean<T>> {

    public static class ListBean<T> {
        private int pageNum;
        private int pageSize;
        private int total;
        private List<T> list;

        public int getPageNum() {
            return pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotal() {
            return total;
        }

        /**
         * Returns the list given to setList, so it is null if the payload had no list.
         */
        public List<T> getItems() {
            return list;
        }

        /**
         * Rounds total over page size up to a page count, so total 25 and page size 10 give 3
         * pages, and page 3 is last; total 0 counts as last for any page number of 0 or more,
         * while page size 0 never counts as last.
         */
        public boolean isLastPage() {
            // getTotal() / getPageSize() = 总页数
            // getPageNum() 为当前页
            return Math.ceil((float) getTotal() / getPageSize()) <= getPageNum();
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setList(List<T> list) {
            this.list = list;
        }
    }
}
