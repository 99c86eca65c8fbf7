// Stand-in written for this project for SmartRefreshLayout (SmartRefreshLayout 1.0 API).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishLoadmore(boolean success);
}
