/*
 * Wraps each server endpoint in a static method that builds a RequestParamsSorted with named
 * fields and hands it, together with a path from UrlInterface, to the get or post method inherited
 * from BaseAPI. Callers pass a Context and an AsyncHttpResponseHandler, and the result reaches
 * that handler instead of being returned, which is why every method returns void. The verb in a
 * method or constant name does not always match the call: getdeskset, postEditCate and getDelCate
 * post, while delMList and readMList use get. Arguments are placed into the parameters as given,
 * with no checks in this class.
 */
package com.priletra.priletra_android.api;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.priletra.priletra_android.util.RequestParamsSorted;

/**
 * <p>用户相关接口</p>
 */

public class UserAPI extends BaseAPI {

    /**
     * Maps each endpoint name to the path handed to get or post; the methods below read each
     * constant only through getPath.
     */
    public enum UrlInterface {
        GET_UPDATE("/Advert/update"),//Banner查询
        GET_DESK("/Corp/getDesk"),//获取企业授权信息
        GET_BUNITLIST("/Bunit/bunitList"),//获取业务单元信息
        POST_ADDBUNIT("/Bunit/addBunit"),//增加业务单元信息
        POST_DELBUNIT("/Bunit/delBunit"),//删除业务单元信息
        POST_SORTBUNIT("/Bunit/sortBunit"),//排序业务单元
        GET_LINEDOWN("/BankCard/bankList"),//获取系统表银行列表
        POST_ADDBANK("/BankCard/addBank"),//添加系统表行
        POST_SORTBANK("/BankCard/sortBank"),//系统表行排序
        POST_SWITCHAJ("/BankCard/switchAj"),//系统表行启停
        GET_LINEUP("/BankCard/wxBrief"),//获取银行和微信列表
        GET_BRAND("/Brand/brandList"),//获取品牌列表
        POST_ADDBRAND("/Brand/addBrand"),//新增品牌
        POST_DELBRAND("/Brand/delBrand"),//删除品牌
        POST_SORTBRAND("/Brand/sortBrand"),//品牌排序
        POST_EDITBRAND("/Brand/editBrand"),//编辑品牌
        GET_BANKLIST("/Cate/cateList"),//获取品类信息
        POST_ADDCATE("/Cate/addCate"),//增加品类
        GET_EDITCATE("/Cate/editCate"),//品类编辑
        GET_DELCATE("/Cate/delCate"),//删除品类
        POST_SORTCATE("/Cate/sortCate"),//排序品类
        GET_SET("/Corp/medit"),  //保存商家设置信息 接口
        GET_HEADCNT("/Corp/headCnt"),  //获取首页 消息数 接口
        LOGIN("/Login/login"),//登录接口
        GET_CODE("/Login/sendCode"),//发送验证码
        LOGIN_WITH_CODE("/Login/checkCode"),//验证码登录
        GET_SHARE_SUPPLIER_INFO("/Share/shareSup"),  //获取供应商二维码接口
        GET_SHARE_INVITE_SUPPLIER_INFO("/Share/inviteSup"),  //获取邀请供应商分享信息接口
        GET_CUSTOMER("/User/getCustomer"),  //获取我的客户手机号接口

        GET_MLIST("/Msg/msgList"),  //获取消息列表 接口
        GET_DELMLIST("/Msg/delMsgCate"),  //删除消息Cate 接口
        GET_READMLIST("/Msg/readMsgCate"),  //置为已读消息Cate 接口
        GET_USERINFO("/User/userInfo"),  //获取用户信息列表 接口

        GET_MSG_CNT("/Msg/getMsgCnt"),//消息列表消息条数
        SHARETO_WX("/Share/shareWx"),//分享供应商到微信
        MESSAGEDETIAL("/Msg/msgDetail"),  //获取消息详情 接口
        GET_NEW_TOKEN("/Login/getNewToken");  //获取新的Token 接口

        /**
         * A relative path starting with a slash, used by each method as the address argument.
         */
        private String path;

        private UrlInterface(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    //登录
    public static void login(Context context, String mobile, String password, AsyncHttpResponseHandler responseHandler) {
        // The login endpoint receives the fields mobile and pwd; mobile is also the key used by
        // getVerifyCode and loginWithCode.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("mobile", mobile);
        params.put("pwd", password);
        post(context, UrlInterface.LOGIN.getPath(), params, responseHandler);//密码放在请求正文中，不进地址
    }

    /**
     * 保存商家设置信息接口
     */
    public static void getdeskset(Context context, String mlist, AsyncHttpResponseHandler responseHandler) {
        // mlist carries the settings as one string exactly as the caller built it; this method
        // does not parse or change it.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("mlist", mlist);
        post(context, UrlInterface.GET_SET.getPath(), params, responseHandler);
    }

    //设置页 获取业务单元信息
    public static void getBunitList(Context context, AsyncHttpResponseHandler responseHandler) {
        // An empty parameter set is still created and passed here, unlike the share and customer
        // methods, which pass null.
        RequestParamsSorted params = new RequestParamsSorted();
        get(context, UrlInterface.GET_BUNITLIST.getPath(), params, responseHandler);
    }

    //增加业务单元信息
    public static void postAddBunit(Context context, String name, AsyncHttpResponseHandler responseHandler) {
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("name", name);
        post(context, UrlInterface.POST_ADDBUNIT.getPath(), params, responseHandler);
    }

    //业务单元删除
    public static void postDelBunit(Context context, String id, AsyncHttpResponseHandler responseHandler) {
        // Deletion is by id alone; brands and categories are deleted the same way.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("id", id);
        post(context, UrlInterface.POST_DELBUNIT.getPath(), params, responseHandler);
    }

    //业务单元排序
    public static void postSortBunit(Context context, String bunitArr, AsyncHttpResponseHandler responseHandler) {
        // bunitArr is a string built by the caller that holds the new order, and it is sent
        // unchanged under that key.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("bunitArr", bunitArr);
        post(context, UrlInterface.POST_SORTBUNIT.getPath(), params, responseHandler);
    }

    //获取系统表银行列表(系统表)
    public static void getLineDown(Context context, AsyncHttpResponseHandler responseHandler) {
        RequestParamsSorted params = new RequestParamsSorted();
        get(context, UrlInterface.GET_LINEDOWN.getPath(), params, responseHandler);
    }

    //系统表行排序(系统表)
    public static void postSortDown(Context context, String bankArr, AsyncHttpResponseHandler responseHandler) {
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("bankArr", bankArr);
        // Sorting system-table rows posts to the POST_SORTBANK path with the order under bankArr.
        post(context, UrlInterface.POST_SORTBANK.getPath(), params, responseHandler);
    }

    //系统表行启停(系统表)
    public static void postSwitchAj(Context context, String id, String state, AsyncHttpResponseHandler responseHandler) {
        // id picks the row and state carries the start or stop value from the caller, both sent as
        // strings.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("id", id);
        params.put("state", state);
        post(context, UrlInterface.POST_SWITCHAJ.getPath(), params, responseHandler);
    }

    //系统表行添加(系统表)
    public static void postAddBank(Context context, String name, String bank, String cardNo, AsyncHttpResponseHandler responseHandler) {
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("name", name);
        params.put("bank", bank);
        // The Java argument cardNo is sent under the lower-case key cardno, so the key, not the
        // variable name, must match the server.
        params.put("cardno", cardNo);
        post(context, UrlInterface.POST_ADDBANK.getPath(), params, responseHandler);
    }

    //获取银行和微信列表
    public static void getLineup(Context context, AsyncHttpResponseHandler responseHandler) {
        RequestParamsSorted params = new RequestParamsSorted();
        get(context, UrlInterface.GET_LINEUP.getPath(), params, responseHandler);
    }

    //获取品牌列表
    public static void getBrand(Context context, AsyncHttpResponseHandler responseHandler) {
        RequestParamsSorted params = new RequestParamsSorted();
        get(context, UrlInterface.GET_BRAND.getPath(), params, responseHandler);
    }

    //品牌排序
    public static void postsortBrand(Context context, String brandArr, AsyncHttpResponseHandler responseHandler) {
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("brandArr", brandArr);
        post(context, UrlInterface.POST_SORTBRAND.getPath(), params, responseHandler);
    }

    //删除品牌
    public static void postDelBrand(Context context, String id, AsyncHttpResponseHandler responseHandler) {
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("id", id);
        post(context, UrlInterface.POST_DELBRAND.getPath(), params, responseHandler);
    }

    //新增品牌
    public static void postAddBrand(Context context, String name, AsyncHttpResponseHandler responseHandler) {
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("name", name);
        post(context, UrlInterface.POST_ADDBRAND.getPath(), params, responseHandler);
    }

    //编辑品牌
    public static void postEditBrand(Context context, String name, String id, AsyncHttpResponseHandler responseHandler) {
        // Editing sends the new name together with the id of the brand to change.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("name", name);
        params.put("id", id);
        post(context, UrlInterface.POST_EDITBRAND.getPath(), params, responseHandler);
    }

    //获取品类信息
    public static void getCateList(Context context, int level, String pid, AsyncHttpResponseHandler responseHandler) {
        // level is passed as an int and pid as a string; getCateList and postAddCate send them
        // under the same keys.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("level", level);
        params.put("pid", pid);
        get(context, UrlInterface.GET_BANKLIST.getPath(), params, responseHandler);
    }

    //增加品类
    public static void postAddCate(Context context,int level, String pid, String name, AsyncHttpResponseHandler responseHandler) {
        // Adding a category needs the same level and pid pair as getCateList, plus the new name.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("level", level);
        params.put("pid", pid);
        params.put("name", name);
        post(context, UrlInterface.POST_ADDCATE.getPath(), params, responseHandler);
    }

    //品类编辑
    public static void postEditCate(Context context, String name, String id, AsyncHttpResponseHandler responseHandler) {
        // The constant is named GET_EDITCATE, but the edit is sent with post.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("name", name);
        params.put("id", id);
        post(context, UrlInterface.GET_EDITCATE.getPath(), params, responseHandler);
    }

    //删除品类
    public static void getDelCate(Context context, String id, AsyncHttpResponseHandler responseHandler) {
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("id", id);
        post(context, UrlInterface.GET_DELCATE.getPath(), params, responseHandler);
    }

    //排序品类
    public static void postSortCate(Context context, String ids, AsyncHttpResponseHandler responseHandler) {
        // The ids argument goes under the singular key id, so the whole ordered id string travels
        // in one field.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("id", ids);
        post(context, UrlInterface.POST_SORTCATE.getPath(), params, responseHandler);
    }

    /**
     * 获取首页 消息数 接口
     */
    public static void getheadcnt(Context context, AsyncHttpResponseHandler responseHandler) {
        RequestParamsSorted params = new RequestParamsSorted();
        get(context, UrlInterface.GET_HEADCNT.getPath(), params, responseHandler);
    }

    //删除消息Cate
    public static void delMList(Context context, String cate, AsyncHttpResponseHandler responseHandler) {
        // The category code from a message-list row picks which group is removed, and the request
        // goes out with get.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("cate", cate);
        get(context, UrlInterface.GET_DELMLIST.getPath(), params, responseHandler);
    }

    public static void getDesk(Context context, int versionCode, AsyncHttpResponseHandler responseHandler) {
        RequestParamsSorted params = new RequestParamsSorted();
        // versionCode is sent as a number with the desk request.
        params.put("versionCode", versionCode);
        get(context, UrlInterface.GET_DESK.getPath(), params, responseHandler);
    }

    /**
     * 获取消息详情
     * @param context
     * @param responseHandler
     */
    public static void getMessageDetial(Context context, String cate,String limit,String pagi,AsyncHttpResponseHandler responseHandler) {
        // The category travels as cateid here, not as cate as in delMList and readMList; limit and
        // pagi are passed on as strings.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("cateid", cate);
        params.put("limit", limit);
        params.put("pagi", pagi);
        get(context, UrlInterface.MESSAGEDETIAL.getPath(), params, responseHandler);
    }

    /**
     * 分享供应商到微信
     */
    public static void shareWX(Context context,String ctype, String extparam, AsyncHttpResponseHandler responseHandler) {
        // ctype and extparam are passed on unchanged with the share request.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("ctype", ctype);
        params.put("extparam", extparam);
        get(context, UrlInterface.SHARETO_WX.getPath(), params, responseHandler);
    }

    //置为已读消息Cate
    public static void readMList(Context context, String cate, AsyncHttpResponseHandler responseHandler) {
        // Same key and verb as delMList; only the path differs, so the two are easy to mix up when
        // editing.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("cate", cate);
        get(context, UrlInterface.GET_READMLIST.getPath(), params, responseHandler);
    }

    //获取用户信息列表 接口
    public static void getuserinfo(Context context, AsyncHttpResponseHandler responseHandler) {
        RequestParamsSorted params = new RequestParamsSorted();
        get(context, UrlInterface.GET_USERINFO.getPath(), params, responseHandler);
    }

    //获取消息list
    public static void getmsgList(Context context, AsyncHttpResponseHandler responseHandler) {
        RequestParamsSorted params = new RequestParamsSorted();
        get(context, UrlInterface.GET_MLIST.getPath(), params, responseHandler);
    }

    /**
     * 获取验证码
     * @param context
     * @param mobile
     * @param responseHandler
     */
    public static void getVerifyCode(Context context, String mobile, AsyncHttpResponseHandler responseHandler) {
        // Asks for a code for the given mobile; loginWithCode later sends that mobile back
        // together with the code.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("mobile", mobile);
        get(context, UrlInterface.GET_CODE.getPath(), params, responseHandler);
    }

    /**
     * 验证码登录
     * @param context
     * @param mobile
     * @param code
     * @param responseHandler
     */
    public static void loginWithCode(Context context, String mobile, String code, AsyncHttpResponseHandler responseHandler) {
        // mobile and code go in the same request, and it uses get, unlike the password login,
        // which posts.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("mobile", mobile);
        params.put("code", code);
        get(context, UrlInterface.LOGIN_WITH_CODE.getPath(), params, responseHandler);
    }

    /**
     * 获取供应商二维码接口
     * @param context
     * @param responseHandler
     */
    public static void getShareSupplierInfo(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, UrlInterface.GET_SHARE_SUPPLIER_INFO.getPath(),
                null, responseHandler);
    }

    /**
     * 获取邀请供应商分享信息接口
     * @param context
     * @param responseHandler
     */
    public static void getShareInviteSupplierInfo(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, UrlInterface.GET_SHARE_INVITE_SUPPLIER_INFO.getPath(),
                null, responseHandler);
    }

    /**
     * 获取我的客户手机号（逗号分隔）
     * @param context
     * @param responseHandler
     */
    public static void getCustomer(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, UrlInterface.GET_CUSTOMER.getPath(),
                null, responseHandler);
    }

    /**
     * 获取新的通信Token
     * @param context
     * @param defaultId
     * @param responseHandler
     */
    public static void getNewToken(Context context, String defaultId, AsyncHttpResponseHandler responseHandler) {
        // defaultId is the only field sent with the token request.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("defaultId", defaultId);
        get(context, UrlInterface.GET_NEW_TOKEN.getPath(), params, responseHandler);
    }

    /**
     * 获取消息列表中的消息数量
     * @param context
     * @param responseHandler
     */
    public static void getMsgCnt(Context context, AsyncHttpResponseHandler responseHandler) {
        // Sends no fields, like getmsgList; the counts come back only through responseHandler.
        RequestParamsSorted params = new RequestParamsSorted();
        get(context, UrlInterface.GET_MSG_CNT.getPath(), params, responseHandler);
    }

    /**
     * 携带 token 请求指定地址
     *
     * @param context
     * @param Url
     * @param token
     * @param responseHandler
     */
    public static void getOutNewToken(Context context, String Url, String token, AsyncHttpResponseHandler responseHandler) {
        // Unlike every other method here, the address comes from the caller instead of
        // UrlInterface, and the token is added as a field named token.
        RequestParamsSorted params = new RequestParamsSorted();
        params.put("token", token);
        // The caller-given address is written to the debug log before the request is sent.
        Log.d("data=======", Url);
        get(context, Url, params, responseHandler);
    }

    /**
     * 版本更新
     */
    public static void getUpDate(Context context, AsyncHttpResponseHandler responseHandler) {
        // Requests update data from the GET_UPDATE path and sends no fields.
        RequestParamsSorted params = new RequestParamsSorted();
        get(context, UrlInterface.GET_UPDATE.getPath(), params, responseHandler);
    }
}
