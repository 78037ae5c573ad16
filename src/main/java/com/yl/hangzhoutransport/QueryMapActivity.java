package com.yl.hangzhoutransport;

/**
 * 地图查询页面的基类（TitleMapActivity 的父类）。百度地图 2.x 的 MapView 不需要专门的 Activity，
 * 所以它沿用 QueryActivity 的查询流程：handler、Data()/initData()、show()、加载对话框。
 */
public class QueryMapActivity extends QueryActivity {

}
