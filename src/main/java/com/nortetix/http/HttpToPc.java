/*
 * Collects the server's endpoint paths as string constants so that every screen builds its request
 * URL from one place. Each path is "/api/" followed by exactly the constant's own name, capitals
 * included, as in Register, SocreLog_zc and uploadImages. A new endpoint therefore follows the
 * same pattern, and renaming a constant without changing its path, or the reverse, sends requests
 * to a different route. Because each path starts with a slash, a base URL that already ends in one
 * produces a double slash when the two are joined.
 */
package com.nortetix.http;

/**
 * The server's paths, each appended to MyApplication.getNewURL().
 */
public class HttpToPc {
    /** Logs a member in by phone and password; the reply's data holds token, userid and phone. */
    public static final String login = "/api/login";
    public static final String Register = "/api/Register";
    public static final String SocreLog_zc = "/api/SocreLog_zc";
    public static final String add_address = "/api/add_address";
    /**
     * add_order, add_scoreorder and add_shop_order are three separate routes; they differ only in
     * path, so the constant chosen alone decides which server route receives the submission.
     */
    public static final String add_order = "/api/add_order";
    public static final String add_scoreorder = "/api/add_scoreorder";
    public static final String add_shop_order = "/api/add_shop_order";
    public static final String address_default = "/api/address_default";
    public static final String address_list = "/api/address_list";
    public static final String agreement = "/api/agreement";
    public static final String alipay = "/api/alipay";
    public static final String area = "/api/area";
    public static final String carousel_list = "/api/carousel_list";
    public static final String change_score = "/api/change_score";
    public static final String cycle = "/api/cycle";
    public static final String cycle_join_log = "/api/cycle_join_log";
    public static final String cyclegood = "/api/cyclegood";
    public static final String edit_headimage = "/api/edit_headimage";
    public static final String del_address = "/api/del_address";
    public static final String edit_address = "/api/edit_address";
    public static final String edit_mem_bank = "/api/edit_mem_bank";
    public static final String edit_password = "/api/edit_password";
    public static final String edit_paypassword = "/api/edit_paypassword";
    public static final String ems_login_check = "/api/ems_login_check";
    public static final String fastpayment = "/api/fastpayment";
    public static final String forget_password = "/api/forget_password";
    /**
     * get_shopgood and get_shopgood_own are distinct routes; the _own suffix is part of the path
     * itself.
     */
    public static final String get_shopgood = "/api/get_shopgood";
    public static final String get_shopgood_own = "/api/get_shopgood_own";
    public static final String getchildphone = "/api/getchildphone";
    public static final String good_info = "/api/good_info";
    public static final String good_list = "/api/good_list";
    public static final String goodtype_list = "/api/goodtype_list";
    public static final String huafei_list = "/api/huafei_list";
    public static final String huafei_recharge = "/api/huafei_recharge";
    public static final String leftmoney_out = "/api/leftmoney_out";
    public static final String mem_certification = "/api/mem_certification";
    public static final String mem_khlist = "/api/mem_khlist";
    public static final String mem_profit_cache = "/api/mem_profit_cache";
    public static final String mem_yj_cache = "/api/mem_yj_cache";
    /**
     * mem_yj_cache and mem_yj_cache_log differ only by the _log suffix, as do userback and
     * userback_list below, so picking the neighbouring constant still compiles but calls a
     * different route.
     */
    public static final String mem_yj_cache_log = "/api/mem_yj_cache_log";
    public static final String memgetmoneyrec_list = "/api/memgetmoneyrec_list";
    public static final String meminfo = "/api/meminfo";
    public static final String memmoneylog_list = "/api/memmoneylog_list";
    public static final String mempayrec = "/api/mempayrec";
    public static final String memsocrelog_list = "/api/memsocrelog_list";
    public static final String order_trail = "/api/order_trail";
    public static final String payment_state = "/api/payment_state";
    public static final String pd_area_pwd = "/api/pd_area_pwd";
    /**
     * recharge, recharge_task and tripartite_recharge are three separate routes; only the exact
     * constant used decides which one is called.
     */
    public static final String recharge = "/api/recharge";
    public static final String recharge_task = "/api/recharge_task";
    public static final String scoreorder_list = "/api/scoreorder_list";
    public static final String sell_log = "/api/sell_log";
    public static final String shop_core = "/api/shop_core";
    public static final String shop_hx_order_info = "/api/shop_hx_order_info";
    public static final String shop_list = "/api/shop_list";
    public static final String shop_money_log = "/api/shop_money_log";
    public static final String shop_order_list = "/api/shop_order_list";
    public static final String shop_withdrawal = "/api/shop_withdrawal";
    public static final String shoporder_fk = "/api/shoporder_fk";
    public static final String shoptype = "/api/shoptype";
    public static final String sp_list = "/api/sp_list";
    public static final String tripartite_recharge = "/api/tripartite_recharge";
    public static final String uploadImages = "/api/uploadImages";
    public static final String upload_good = "/api/upload_good";
    public static final String userback = "/api/userback";
    public static final String userback_list = "/api/userback_list";
    public static final String withdraw_cash = "/api/withdraw_cash";
}
