/*
 * Posts form parameters to the app's HTTP gateway and hands the JSON reply to callback interfaces.
 * Every endpoint address is built by appending a path segment to URL_BASE. Each request goes
 * through the shared asyncHttpClient held by the MyApp instance and returns at once; the reply
 * arrives later in an AsyncHttpResponseHandler. The code-based startHttp overload wraps the
 * JSONObject overload and adds a toast. The item-based startHttpList overload wraps the array
 * overload and keeps only the first element. Every failure path ends in the caller's onFail, or in
 * onOk(-1) for code callbacks.
 */
package com.talretix.onehourclassroom.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talretix.onehourclassroom.MyApp;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: only static constants, static request helpers and the callback interfaces that
 * those helpers call back into.
 */
public class CommLinUtils {

	public static final int MAIN01_GO_CURRENTLOCATION = 18;

	/**
	 * Scheme, host and port shared by every endpoint below; changing it re-targets all requests at
	 * once.
	 */
	public static final String URL = "http://203.0.113.10:8080";// 请求接口根网址
	/**
	 * Each request constant concatenates this prefix with a path segment, so URL_LOGIN, for
	 * example, resolves to URL_BASE followed by "dengLu".
	 */
	public static final String URL_BASE = URL + "/onehour_gateway/";// 请求接口根网址
	public static final String URL_BANNER = URL_BASE + "huoQuGuangGao";// 主页banner页
	public static final String URL_REGISTER_GET_CODE = URL_BASE + "shouJiZhuCeHuoQuYanZhengMa"; // 注册获取验证码
	public static final String URL_REGISTER = URL_BASE + "shouJiZhuCe"; // 用户注册
	public static final String URL_VERIFY_GET_CODE = URL_BASE + "zhaoHuiMiMaHuoQuShouJiYanZhengMa"; // 忘记密码获取验证码
	public static final String URL_FORGET_PASSWORD = URL_BASE + "zhaoHuiMiMaChongZhiMiMa"; // 忘记密码
	public static final String URL_CHARGE = URL_BASE + "charge"; // 充值
	public static final String URL_TIXIAN = URL_BASE + "tiXian"; // 提现
	public static final String URL_LOGIN = URL_BASE + "dengLu"; // 登录
	public static final String URL_BAHAOYOUTUIJIANGEIPENGYOU = URL_BASE + "baHaoYouTuiJianGeiPengYou"; // 把好友推荐给朋友
	public static final String URL_TIANJIADAIJINQUAN = URL_BASE + "tianJiaDaiJinQuan"; //添加代金券
	public static final String URL_SHEZHIZHIFUMIMA = URL_BASE + "sheZhiZhiFuMiMa"; //设置支付密码
	public static final String URL_XIUGAIZHIFUMIMA = URL_BASE + "xiuGaiZhiFuMiMa"; //修改支付密码
	public static final String URL_XINDEPENGYOULIEBIAO = URL_BASE + "xinDePengYouLieBiao"; //新的朋友列表
	public static final String URL_MUBIAORENJIESHOUTUIJIAN = URL_BASE + "muBiaoRenJieShouTuiJian"; //目标人接收推荐
	public static final String URL_MUBIAORENHULUETUIJIAN = URL_BASE + "muBiaoRenHuLueTuiJian"; //目标人忽略推荐
	public static final String URL_ADD_CARD = URL_BASE + "tianJiaYinHangKa"; //添加银行卡
	public static final String URL_HUOQUTIXIANCHUXUKA = URL_BASE + "huoQuTiXianChuXuKa"; //获取提现储蓄卡
	public static final String URL_XIUGAICHANGDIWEIZHI = URL_BASE + "xiuGaiChangDiWeiZhi"; //修改地址信息
	public static final String URL_YUNXUXIADANSHEZHI = URL_BASE + "yunXuXiaDanSheZhi"; //允许下单设置
	public static final String URL_HUOQULAOSHIGUOWANGJINGLI = URL_BASE + "huoQuLaoShiGuoWangJingLi"; //获取老师过往经历
	public static final String URL_PANDUANSHIFOUWEIHAOYOU = URL_BASE + "panDuanShiFouWeiHaoYou"; //判断是否为好友
	public static final String URL_SHENQINGJIAWEIHAOYOU = URL_BASE + "shenQingJiaWeiHaoYou"; //申请加为好友
	public static final String URL_SHANGCHUANGLAOSHIXUELIZHENG = URL_BASE + "shangChuangLaoShiXueLiZheng"; //上传老师学历证
	public static final String URL_SHANGCHUANGLAOSHISHENFENZHENG = URL_BASE + "shangChuangLaoShiShenFenZheng"; //上传老师身份证
	public static final String URL_SHANGCHUANGLAOSHIZHUANYEZIZHIZHENG = URL_BASE + "shangChuangLaoShiZhuanYeZiZhiZheng"; //上传老师专业资格证
	public static final String URL_SHANGCHUANGLAOSHIJIAOSHIZHENG = URL_BASE + "shangChuangLaoShiJiaoShiZheng"; //上传老师教师证
	public static final String URL_WODEYUE = URL_BASE + "woDeYuE"; //获取我的余额
	public static final String URL_SHOUJIZHAOHUIZHIFUMIMA = URL_BASE + "shouJiZhaoHuiZhiFuMiMa"; //手机找回支付密码
	public static final String URL_YANZHENGSHOUJIZHAOHUIZHIFUMIMAYANZHENGMA = URL_BASE + "yanZhengShouJiZhaoHuiZhiFuMiMaYanZhengMa"; //验证短信验证码
	public static final String URL_QQZHANGHAOBANGDING = URL_BASE + "qqZhangHaoBangDing"; //qq账号绑定
	public static final String URL_DISANFANGDENGLU = URL_BASE + "diSanFangDengLu"; //第三方登录
	public static final String URL_BANGDINGDISANFANG = URL_BASE + "bangDingDiSanFang"; //绑定第三方
	public static final String URL_ZHUANCHU_ERP = URL_BASE + "shenQingErpZhuanChu"; //申请转出Erp
	public static final String URL_YIJIANFANKUI = URL_BASE + "yiJianFanKui"; //意见反馈
	public static final String URL_SHENGCHENGSHANGWUDINGDAN = URL_BASE + "shengChengShangWuDingDan"; //生成商务订单
	public static final String URL_ZHIFUSAOYISAOERP = URL_BASE + "zhiFuSaoYiSaoErp"; //扫一扫支付Erp
	public static final String URL_KETANGSHEZHI = URL_BASE + "keTangSheZhi"; //老师课堂设置
	public static final String URL_JIAOYIJILU = URL_BASE + "jiaoYiJiLu"; //账户明细-老师端交易记录接口
	public static final String URL_KETANGSHOURU = URL_BASE + "keTangShouRu"; //课堂收入
	public static final String URL_WEIXINGZHANGHAOBANGDING = URL_BASE + "weiXingZhangHaoBangDing"; //微信账号绑定
	/**
	 * These two payment callback addresses follow the same URL_BASE pattern as the request
	 * endpoints but are not used by any method here.
	 */
	public static final String ALI_NOTIFY= URL_BASE + "zhiFuBaoZhiFuNotify"; //支付宝支付回调
	public static final String WX_NOTIFY= URL_BASE + "weiXinZhiFuNotify"; //微信支付回调
	public static final String URL_YONGHUXIUGAIMIMA= URL_BASE + "yongHuXiuGaiMiMa"; //用户修改密码
	public static final String URL_GENGGAISHOUJIHAOMA= URL_BASE + "gengGaiShouJiHaoMa"; //更改手机号码
	public static final String URL_GENGGAISHOUJIHAOMAHUOQUYANZHENGMA= URL_BASE + "gengGaiShouJiHaoMaHuoQuYanZhengMa"; //更改手机号码获取验证码
	public static final String URL_XIUGAIGUANLIYUANJIBENXINXI= URL_BASE + "xiuGaiKeTangGuanLiYuanJiBenXingXi"; //修改课堂管理员基本资料
	public static final String URL_SHANCHUKETANGXIANGCETUPIAN= URL_BASE + "shanChuKeTangXiangCeTuPian"; //删除课堂相册图片
	public static final String URL_SHANGCHUANKETANGTOUXIANG= URL_BASE + "shangChuanKeTangTouXiang"; //上传课堂头像
	public static final String URL_SHANGCHUANKETANGSHENFENRENZHENG= URL_BASE + "shangChuangChangDiShenFenZheng"; //上传课堂管理员身份认证
	public static final String URL_SHANGCHUANKETANGBEIJINGTU= URL_BASE + "shangChuanKeTangBeiJingTu"; //上传课堂背景图
	public static final String URL_SHANGCHUANKETANGGUANLIYUANTOUXIANG= URL_BASE + "shangChuanKeTangGuanLiYuanTouXiang"; //上传课堂管理员头像
	public static final String URL_SHANGCHUANKETANGXIANGCETUPIAN= URL_BASE + "shangChuanKeTangXiangCeTuPian"; //上传课堂相册图片
	public static final String URL_SHANGCHUANCHANGDIYINGYEZHIZHAO= URL_BASE + "shangChuangChangDiYingYeZhiZhaoZheng"; //上传课堂营业执照证
	public static final String URL_HUOQUHAOYOULIEBIAO= URL_BASE + "huoQuHaoYouLieBiao"; //获取好友列表
	public static final String URL_HUOQULAOSHIZHUYEJINGLIXINGXI= URL_BASE + "huoQuLaoShiZhuYeJingLiXingXi"; //获取老师主页经历信息
	/**
	 * Resolves to the same path as URL_HUOQULAOSHIZHUYEKECHENGXINGXI further down, so both
	 * constants reach the same endpoint.
	 */
	public static final String URL_HUOQULAOSHIZHUYEKECHENGXINGXII= URL_BASE + "huoQuLaoShiZhuYeKeChengXingXi"; //获取老师主页课程信息
	public static final String URL_KETANGPINGJIAHUIFU= URL_BASE + "keTangDuanHuiFuPingJia"; //课堂端回复评价
	//获取银行卡
	public static final String URL_GET_BANK_LIST = URL_BASE+"yongHuYinHangKaLieBiao";
	//删除银行卡
	public static final String URL_DEL_BANK_LIST = URL_BASE+"shanChuYinHangKa";
	public static final String URL_APPZHUANZHANG = URL_BASE + "appZhuanZhang"; //转账
	public static final String URL_DAIJINQUANLIEBIAO = URL_BASE + "daiJinQuanLieBiao"; //代金券列表
	public static final String URL_GUANYUWOMEN = URL_BASE + "guanYuWoMen"; //关于我们
	public static final String URL_GUANYUWOMENHTML = URL_BASE + "guanYuWoMenHtml"; //关于我们页面
	public static final String URL_HAOYOUXIANGQING = URL_BASE + "haoYouXiangQing"; //好友详情
	public static final String URL_HEDUIZHIFUMIMA = URL_BASE + "heDuiZhiFuMiMa"; //核对支付密码
	public static final String URL_HUODEKETANGGUANLIYUANZILIAO = URL_BASE + "huoQuKeTangGuanLiYuanZiLiao"; //获取课堂管理员资料
	public static final String URL_HUOQUCHANGDIXIANGCE = URL_BASE + "huoQuChangDiXiangCe"; //获取场地相册
	public static final String URL_HUOQUCHANGDIZILIAO = URL_BASE + "huoQuChangDiZiLiao"; //获取场地资料
	public static final String URL_HUOQUERPXUESHENGXINXILIEBIAO = URL_BASE + "huoQuErpXueShengXinXiLieBiao"; //获取Erp学生信息列表
	public static final String URL_HUOQUKETANGDINGDAN = URL_BASE + "huoQuKeTangDingDan"; //获取课堂订单
	public static final String URL_HUOQUKETANGGENGDUPINGJIA = URL_BASE + "huoQuKeTangGengDuPingJia"; //获取课堂更多评价
	public static final String URL_HUOQUKETANGRENZHENG = URL_BASE + "huoQuKeTangRenZheng"; //获取课堂认证
	public static final String URL_HUOQUKETANGSHEZHI = URL_BASE + "huoQuKeTangSheZhi"; //获取课堂设置
	public static final String URL_HUOQUKETANGYONGHUWO = URL_BASE + "huoQuKeTangYongHuWo"; //获取课堂用户"我"
	public static final String URL_HUOQUKETANGZHUYE = URL_BASE + "huoQuKeTangZhuYe"; //获取课堂主页
	public static final String URL_HUOQULAOSHIYONGHUWO = URL_BASE + "huoQuLaoShiYongHuWo"; //获取老师用户"我"
	public static final String URL_HUOQULAOSHIZHUYEGENGDUOPINGJIA = URL_BASE + "huoQuLaoShiZhuYeGengDuoPingJia"; //获取老师主页更多评价
	public static final String URL_HUOQULAOSHIZHUYEGERENXINGXI = URL_BASE + "huoQuLaoShiZhuYeGeRenXingxi"; //获取老师主页个人信息
	public static final String URL_HUOQULAOSHIZHUYEKECHENGXINGXI = URL_BASE + "huoQuLaoShiZhuYeKeChengXingXi"; //获取老师主页课程信息
	public static final String URL_HUOQUSHENQINGERPZHUANCHUJINGDU = URL_BASE + "huoQuShenQingErpZhuanChuJingDu"; //获取申请Erp转出进度
	public static final String URL_HUOQUYINGSISHEZHI = URL_BASE + "huoQuYingSiSheZhi"; //获取隐私设置
	public static final String URL_HUOQUYIZUYONGHUXINXI = URL_BASE + "huoQuYiZuYongHuXinXi"; //获取一组用户信息
	public static final String URL_HUOQUYONGHUBANGDINGZHUANGTAI = URL_BASE + "huoQuYongHuBangDingZhuangTai"; //获取用户绑定状态
	public static final String URL_HUOQUYONGHUXIEYI = URL_BASE + "huoQuYongHuXieYi"; //获取用户协议
	public static final String URL_JIAZHANGGUANZHULAOSHI = URL_BASE + "jiaZhangGuanZhuLaoShi"; //家长关注老师
	public static final String URL_JIAZHANGQUXIAOGUANZHULAOSHI = URL_BASE + "jiaZhangQuXiaoGuanZhuLaoShi"; //家长取消关注老师
	public static final String URL_JIESHOUCHENGWEIHAOYOU = URL_BASE + "jieShouChengWeiHaoYou"; //接受成为好友
	public static final String URL_KETANGDINGDANQUERENSHIYONG = URL_BASE + "keTangDingDanQueRenShiYong"; //课堂订单确认使用
	public static final String URL_KETANGSHOURUMINGXI = URL_BASE + "keTangShouRuMingXi"; //课堂收入明细
	public static final String URL_KETANGSHOUYE = URL_BASE + "keTangShouYe"; //课堂首页
	public static final String URL_LAOSHIFUJINXUESHENG = URL_BASE + "laoShiFuJinXueSheng"; //老师附近学生
	public static final String URL_LAOSHIGEXINGQIANMING = URL_BASE + "laoShiGeXingQianMing"; //老师个性签名
	public static final String URL_LAOSHIHUOQUKEHOUGENZONG = URL_BASE + "laoShiHuoQuKeHouGenZong"; //老师获取课后跟踪
	public static final String URL_LAOSHITIANJIAGUOWANGJINGLI = URL_BASE + "laoShiTianJiaGuoWangJingLi"; //老师添加过往经历
	public static final String URL_LAOSHITIANJIAJIAOXUETEDIAN = URL_BASE + "laoShiTianJiaJiaoXueTeDian"; //老师添加教学特点
	public static final String URL_LAOSHITIANJIAKECHENG = URL_BASE + "laoShiTianJiaKeCheng"; //老师添加课程
	public static final String URL_LAOSHIZIWOMIAOSHU = URL_BASE + "laoShiZiWoMiaoShu"; //老师自我描述
	public static final String URL_MIANDARAOSHIJIANSHEZHI = URL_BASE + "mianDaRaoShiJianSheZhi"; //免打扰时间设置
	public static final String URL_SHANCHUHAOYOU = URL_BASE + "shanChuHaoYou"; //删除好友
	public static final String URL_SHANCHUHAOYOUSHENQING = URL_BASE + "shanChuHaoYouShenQing"; //删除好友申请
	public static final String URL_SHIFOUSHEZHIZHIFUMIMA = URL_BASE + "shiFouSheZhiZhiFuMiMa"; //是否设置支付密码
	public static final String URL_SHOUJILIANXIRENLIEBIAO = URL_BASE + "shouJiLianXiRenLieBiao"; //手机联系人列表
	public static final String URL_SHOUJIZHAOHUIZHIFUMIMATWO = URL_BASE + "shouJiZhaoHuiZhiFuMiMaTwo"; //手机找回支付密码(第二步)
	public static final String URL_TIANJIAHAOYOUHUOQUFASONGNEIRONG = URL_BASE + "tianJiaHaoYouHuoQuFaSongNeiRong"; //添加好友获取发送内容
	public static final String URL_TONGHANGKETANGLIEBIAO = URL_BASE + "tongHangKeTangLieBiao"; //同行课堂列表
	public static final String URL_TONGXUNLULIEBIAO = URL_BASE + "tongXunLuLieBiao"; //通讯录列表
	public static final String URL_TUICHUDENGLU = URL_BASE + "tuiChuDengLu"; //退出登录
	public static final String URL_TUIJIANXIAOXIYONGHUXIANGQING = URL_BASE + "tuiJianXiaoXiYongHuXiangQing"; //推荐消息用户详情
	public static final String URL_UPDATE_AVATAR = URL_BASE + "updateAvatar"; //更新头像
	public static final String URL_VERSION = URL_BASE + "banBenGenXingXingXi"; //版本更新信息
	public static final String URL_XIANSHIZHENSHIXINGMINGSHEZHI = URL_BASE + "xianShiZhenShiXingMingSheZhi"; //显示真实姓名设置
	public static final String URL_XIUGAICHANGDIXINXI = URL_BASE + "xiuGaiKeTangJiBenXingXi"; //修改课堂基本信息
	public static final String URL_XUANZELIANXIRENLIEBIAO = URL_BASE + "xuanZeLianXiRenLieBiao"; //选择联系人列表
	public static final String URL_YAOQINGSHOUJILIANXIREN = URL_BASE + "yaoQingShouJiLianXiRen"; //邀请手机联系人
	public static final String URL_ZHUANRUERP = URL_BASE + "zhuanRuErp"; //转入Erp
	public static final String URL_ZHUANZHANGYONGHULIEBIAO = URL_BASE + "zhuanZhangYongHuLieBiao"; //转账用户列表
	public static final String URL_SHOUJIZHAOHUIZHIFUMIMAHUOQUYANZHENGMA = URL_BASE + "shouJiZhaoHuiZhiFuMiMaHuoQuYanZhengMa"; //手机找回支付密码获取验证码

	/**
	 * Sends a POST and delivers the whole reply object to httpCallBack; any reply that is not a
	 * valid JSON object, and any HTTP or network error, is routed to onFail. The context parameter
	 * is not read in this overload.
	 */
	static public void startHttp(final Context context, String url, RequestParams params, final HttpCallBack httpCallBack) {
		// Logs the request parameters, or a fixed placeholder when params is null, before the
		// request is sent.
		SysooLin.i(params != null ? params.toString() : "params为null");
		// The post call returns immediately, and one of the two handler methods below runs later
		// with the result.
		MyApp.getInstance().asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					// Decodes the body with the platform default charset, which assumes the server
					// sends text that charset can read.
					String str = new String(response);
					// Parsing here checks the JSON syntax first; if it throws, control goes to the
					// catch block and onOk is never called.
					JSONObject obj = new JSONObject(str);
					// optString yields an empty string when "code" is absent, so the equals call
					// cannot hit a null.
					String code = obj.optString("code");
					if (code.equals("-22")) {

					}
					SysooLin.i(str);
					// The callback receives a second, separately parsed JSONObject built from the
					// same text, not obj.
					httpCallBack.onOk(new JSONObject(str));
				} catch (JSONException e) {
					e.printStackTrace();
					SysooLin.i("JSON解析失败 error msg ：" + e.getMessage());
					httpCallBack.onFail();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				// loopj calls onFailure for non-2xx statuses and for transport errors; statusCode
				// is logged after the caller has already been told.
				httpCallBack.onFail();
				SysooLin.i("数据请求错误  error code ：" + statusCode);
			}
		});

	}

	/**
	 * Same flow as the JSONObject overload, but it does not log params, and it hands back the raw
	 * response text once that text has parsed as a JSON object.
	 */
	static public void startHttp(final Context context, String url, RequestParams params, final HttpCallBackString httpCallBackString) {
		MyApp.getInstance().asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String str = new String(response);
					JSONObject obj = new JSONObject(str);
					String code = obj.optString("code");
					if (code.equals("-22")) {

					}
					SysooLin.i(str);
					// The caller gets the original string unchanged, so it may parse it into its
					// own model types.
					httpCallBackString.onOk(str);
				} catch (JSONException e) {
					e.printStackTrace();
					SysooLin.i("JSON解析失败 error msg ：" + e.getMessage());
					httpCallBackString.onFail();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				httpCallBackString.onFail();
				SysooLin.i("数据请求错误  error code ：" + statusCode);
			}
		});

	}

	/**
	 * Converts the reply into an integer code for the caller and shows the server's message. It is
	 * built on the JSONObject overload, so parse and network failures reach onFail below.
	 */
	static public void startHttp(final Context context, final String url, RequestParams params, final HttpCallBackCode httpCallBackCode) {
		startHttp(context, url, params, new HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				// Prints the whole reply to standard output, in addition to the logging done by
				// the wrapped overload.
				System.out.println(obj.toString());
				if (httpCallBackCode != null){
					String code = obj.optString("code");
					// The server's "code" must be a decimal integer string; for example, "1"
					// becomes 1. A missing or non-numeric code makes parseInt throw
					// NumberFormatException from inside onOk.
					httpCallBackCode.onOk(Integer.parseInt(code));
				}
				// equals compares the URL text, so only requests to the feedback endpoint skip the
				// toast. Every other reply shows its "message", or an empty string when the field
				// is missing.
				if (!URL_YIJIANFANKUI.equals(url)) {
					ToolLinlUtils.showToast(context, obj.optString("message"));
				}
			}

			@Override
			public void onFail() {
				// Failures are reported through the same onOk method with -1, because
				// HttpCallBackCode has no failure method; a null callback makes failures silent.
				if (httpCallBackCode != null)
					httpCallBackCode.onOk(-1);
			}
		});
	}

	/**
	 * Receives the parsed reply object, or onFail for invalid JSON and HTTP or network errors.
	 */
	public interface HttpCallBack {
		public void onOk(JSONObject obj);

		public void onFail();
	}

	/**
	 * Receives the raw reply text, delivered only after it has parsed as a JSON object.
	 */
	public interface HttpCallBackString {
		public void onOk(String string);

		public void onFail();
	}

	/**
	 * Has only onOk: success hands over the server's code, and a failed request hands over -1.
	 */
	public interface HttpCallBackCode {
		public void onOk(int code);
	}


	/* 捕捉数据异常 交给callback处理 */
	static public void startHttpList(final Context context, final String url, RequestParams params, final HttpListCallBack httpListCallBack) {
		// Treats "code" equal to "1" as success and passes the "list" field on as a JSONArray;
		// every other outcome ends in onFail.
		MyApp.getInstance().asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String str = new String(response);
				// Logs the URL together with the body under the "jsonStr" tag, so each reply can
				// be matched to its endpoint in logcat.
				Log.d("jsonStr",  url + "   " +str);
				SysooLin.i(str);
				JSONObject obj;
				// The early return on a parse error guarantees that obj is non-null for the code
				// checks below.
				try {
					obj = new JSONObject(str);
				} catch (JSONException e) {
					SysooLin.i("JSON解析失败 error msg ：" + e.getMessage());
					httpListCallBack.onFail();
					return;
				}
				String code = obj.optString("code");
				// TextUtils.equals compares the code string with "1" and accepts nulls, so a
				// missing code simply fails this test.
				if (TextUtils.equals(code, "1")) {
					try {
						if (obj.optString("list") == null) {

						} else {
							// optString turns the "list" value back into text, which is then
							// reparsed. A missing list gives an empty string, which fails to parse
							// and reaches onFail, as does a list that is not a JSON array.
							JSONArray array = new JSONArray(obj.optString("list"));
							httpListCallBack.onOk(array);
						}
					} catch (JSONException e) {
						SysooLin.i("JSONArray数据解释失败 error msg ： " + e.getMessage());
						httpListCallBack.onFail();
					}
				} else if (TextUtils.equals(code, "-22")) {
					// Code "-22" fails without showing the server message, unlike the other error
					// codes below.
					httpListCallBack.onFail();
				} else {
					String message = obj.optString("message");
					// For any other code, for example "0", the server's "message" is shown to the
					// user before the failure is reported.
					ToolLinlUtils.showToast(context, message);
					httpListCallBack.onFail();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				// The caller is told first and the HTTP status is logged afterwards; loopj reports
				// 0 when no response was received.
				httpListCallBack.onFail();
				SysooLin.i("数据请求错误  error code ：" + statusCode);
			}
		});

	}

	/**
	 * Success delivers the parsed "list" array; onFail covers invalid JSON, a missing or invalid
	 * list, and any code other than "1".
	 */
	public interface HttpListCallBack {
		public void onOk(JSONArray array);

		public void onFail();
	}

	/**
	 * 默认返回参数的第一个json
	 */
	static public void startHttpList(final Context context, final String url, RequestParams params, final HttpListCallBackItem httpListCallBackItem) {
		// For a list such as [{"id":5},{"id":6}], the caller gets only {"id":5}. An empty array
		// makes optJSONObject(0) return null, and that null is still passed to onOk.
		startHttpList(context, url, params, new HttpListCallBack() {

			@Override
			public void onOk(JSONArray array) {
				// With a null item callback, the reply is consumed and dropped, but the wrapped
				// call still shows the server message for codes other than "1" and "-22".
				if (httpListCallBackItem != null){
					httpListCallBackItem.onOk(array.optJSONObject(0));
				}
			}

			@Override
			public void onFail() {
				// Failure is forwarded unchanged, so the item callback sees the same conditions as
				// HttpListCallBack.onFail.
				if (httpListCallBackItem != null)
					httpListCallBackItem.onFail();
			}
		});
	}

	/**
	 * onOk receives the first element of the reply's "list" array, or null when that array is
	 * empty.
	 */
	public interface HttpListCallBackItem {
		public void onOk(JSONObject object);

		public void onFail();
	}
}
