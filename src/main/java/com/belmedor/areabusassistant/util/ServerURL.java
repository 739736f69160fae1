/*
 * Holds every server endpoint as a string built once from four base addresses. IP_MAIN serves bus,
 * news and tracking actions, IP_MAP the map and routing services, and IP_CUSTOMBUS the account,
 * order and booking actions; no endpoint here uses IP_GongXiang. Each base uses a fixed default
 * unless the baoding.server property is set before the class first loads; setting it later has no
 * effect. The url_ fields are not final, but changing one URL leaves the others as built. Some
 * values carry query text, e.g. url_pay_do ends in "?&id=" so callers append an ID, and
 * url_adImage and url_adLoading differ only in their type value.
 */
package com.belmedor.areabusassistant.util;

/**
 * API接口集合
 * 
 */
public class ServerURL {
	
	// 系统属性 baoding.server 设置时，三类服务器都指向这个地址（如本机的替身服务器）
	private static final String SERVER = System.getProperty("baoding.server");
	
	/**
	 * SERVER is read by System.getProperty during static initialization, and the literal default
	 * applies when it is null. With the property set to S, url_feedBack becomes S +
	 * "/WifiBusInterface/transfer/guest!sendMsg.action".
	 */
	public static final String IP_MAIN  = SERVER != null ? SERVER : "http://203.0.113.10:10012";
	
	/**
	 * Unlike the other bases, "/iserver/services" is appended in both branches, so with the
	 * property set to S, url_map becomes S/iserver/services/map-mongodb/rest/maps/China.
	 */
	public static final String IP_MAP  = (SERVER != null ? SERVER : "http://203.0.113.20:10521") + "/iserver/services";
	
	// 共用服务器域名
 	public static final  String IP_GongXiang = SERVER != null ? SERVER : "http://custombus.example";
 	//自定义公交
 	public static final  String IP_CUSTOMBUS = SERVER != null ? SERVER : "https://custombus.example";
 	//底图地址
	public static String url_map = IP_MAP+"/map-mongodb/rest/maps/China";
	//根据经纬度获取地名
	public static String url_getpoilike = IP_MAP+"/data-TrafficAnalystPOI/rest/data";
	//公交路线查询
	public static String url_mapTraffic = IP_MAP+"/traffictransferanalyst-TM130600/restjsr/traffictransferanalyst/transferNetwork-TM130600";
	/**
	 * Route analysis goes to the transportationanalyst service under rest, while url_mapTraffic
	 * above uses the traffictransferanalyst service under restjsr; both share the IP_MAP prefix.
	 */
	public static String url_excutePath  = IP_MAP+"/transportationanalyst-TM130600/rest/networkanalyst/RoadNetwork@TM130600";
	/**
	 * url_poisearch and url_map both end in /rest/maps/China but sit under different map services,
	 * so they reach different map instances on the same server.
	 */
	public static String url_poisearch = IP_MAP+"/map-China2014spr/rest/maps/China";
	/**
	 * This uses the same TrafficAnalystPOI name as url_getpoilike, but goes through the map-
	 * service rather than the data- service.
	 */
	public static String url_poitoAddress = IP_MAP+"/map-TrafficAnalystPOI/rest/maps/TrafficAnalystPOI";
	//意见反馈
	public static String url_feedBack = IP_MAIN+"/WifiBusInterface/transfer/guest!sendMsg.action";
	//查询车辆实时运行情况
	public static String url_queryBusRunMsg = IP_MAIN+"/WifiBusInterface/transfer/bus!queryBusRunMsg.action";
	//闹铃使用的接口
	public static String url_naoling = IP_MAIN+"/WifiBusInterface/transfer/bus!getBusCome.action";
	//线路实时信息
	public static String url_getComfortLine = IP_MAIN+"/WifiBusInterface/transfer/line!getComfortLine.action";
	//获取全部的公交路线
	public static String url_getAllLines = IP_MAIN+"/WifiBusInterface/transfer/line!getAllLines.action";
	//模糊获取路线
	public static String url_getLineLike = IP_MAIN+"/WifiBusInterface/transfer/line!getLineLike.action";
	//模糊获取站点
	public static String url_getStationLike = IP_MAIN+"/WifiBusInterface/transfer/station!getStationLike.action";
	//模糊获取站点更多
	public static String url_getStationLikeMore = IP_MAIN+"/WifiBusInterface/transfer/station!getStationLikeMore.action";
	//根据站点查线，前3班

	public static String url_getNearLine = IP_MAIN+"/WifiBusInterface/transfer/line!getNearLine.action";
	//根据路线查站


	public static String url_getNearStation = IP_MAIN+"/WifiBusInterface/transfer/station!getNearStation.action";
	//获取最近车辆
	public static String url_getLineAll = IP_MAIN+"/WifiBusInterface/transfer/line!getLineAll.action";
	//查看发车时间
	public static String url_getLine = IP_MAIN+"/WifiBusInterface/transfer/line!getLine.action";
	//等待多久才有车
	public static String url_getBusWaiting = IP_MAIN+"/WifiBusInterface/transfer/bus!WaitBusLine.action";

	//获取这条线路距离我所在的站多远
	public static String url_getAway = IP_MAIN+"/WifiBusInterface/transfer/line!getAway.action";
	
	//路况实时情况
	public static String url_queryRoadState = IP_MAIN+"/WifiBusInterface/transfer/bus!queryRoadState.action";
	//查询新闻列表
	public static String url_news = IP_MAIN+"/WifiMobileLbs/lbs/portal!toNewsList.action";
	//查询新闻数量
	public static String url_newcount = IP_MAIN+"/WifiMobileLbs/lbs/portal!queryNewsCount.action";
	//更新app
	public static String url_update = IP_MAIN+"/WifiMobileLbs/lbs/portal!getApp.action";
	//获取广告图片
	public static String url_adImage = IP_MAIN+"/WifiMobileLbs/lbs/portal!getImages.action?type=3";
	//获取加载页广告图片 
	public static String url_adLoading = IP_MAIN+"/WifiMobileLbs/lbs/portal!getImages.action?type=1";
	
	//登录
	public static String url_login = IP_CUSTOMBUS+"/dzgj/interface/login!login.action";
	//注册
	public static String url_regist = IP_CUSTOMBUS+"/dzgj/interface/login!register.action";
	/**
	 * Calls shuttleBus!queryZMZopenLine, which is a different action from queryZMOpenLine behind
	 * url_getRecruitLines_tuijian despite the near-identical spelling.
	 */
	public static String url_getRecruitLines = IP_CUSTOMBUS+"/dzgj/interface/shuttleBus!queryZMZopenLine.action";
	/**
	 * Calls the lineTempQuery action; the next field calls queryLineTempById on the same
	 * shuttleBus interface.
	 */
	public static String url_getTempLines = IP_CUSTOMBUS+"/dzgj/interface/shuttleBus!lineTempQuery.action";
	/**
	 * Like every IP_CUSTOMBUS endpoint, this follows the property override, so pointing at another
	 * server moves login, orders and these line queries together.
	 */
	public static String url_getTempLinesDetail = IP_CUSTOMBUS+"/dzgj/interface/shuttleBus!queryLineTempById.action";
	//拼车里使用的推荐线路接口
	public static String url_getOpenedLines_tuijian = IP_CUSTOMBUS+"/dzgj/interface/shuttleBus!queryYkOpenLine.action";
	
	//包车里使用的推荐线路接口
	public static String url_getRecruitLines_tuijian = IP_CUSTOMBUS+"/dzgj/interface/shuttleBus!queryZMOpenLine.action";
	
	//查询路线线上详情
	public static String url_getLineDetail = IP_CUSTOMBUS+"/dzgj/interface/shuttleBus!lxDetailList.action";
	//获取要客约车辆信息
	public static String url_getOpenLines = IP_CUSTOMBUS+"/dzgj/interface/shuttleBus!queryYKTopenLine.action";
	//获取用户基本信息
	public static String url_getUserByUserInfo = IP_CUSTOMBUS+"/dzgj/interface/login!queryCustomer.action";
	//修改用户基本信息
	public static String url_updateUser = IP_CUSTOMBUS+"/dzgj/interface/login!editCustomer.action";
	//修改用户密码
	public static String url_updatePassword = IP_CUSTOMBUS+"/dzgj/interface/login!updatePassword.action";
	//重置密码
	public static String url_resetpsw = IP_CUSTOMBUS+"/dzgj/interface/login!retrievePassword.action";
	//查询
	public static String url_merge = IP_CUSTOMBUS + "/dzgj/interface/shuttleBus!merge.action";
	//查询用户全部交易记录及订单
	public static String url_queryOrders = IP_CUSTOMBUS + "/dzgj/interface/personalCenter!toOrder.action";
	//包车订单查询
	public static String url_getGrouporderOrder = IP_CUSTOMBUS+"/dzgj/interface/charteredBus!getGrouporderOrder.action";
	//包车订单详情查询
	public static String url_getGrouporderOrderInfo = IP_CUSTOMBUS+"/dzgj/interface/charteredBus!getGrouporderOrderInfo.action";
	//获得抢票验证码
	public static String getTicket = IP_CUSTOMBUS + "/dzgj_back/interface/ticket!getTicket.action";
	//公告
	public static String url_announcement = IP_CUSTOMBUS+"/dzgj/interface/notices!mobileFwzzQuery.action";
	//通知
	 public static String url_notice = IP_CUSTOMBUS + "/dzgj/interface/notices!mobileTzggQuery.action";
	 //保存包车订单
	 public static String url_toCharteredBus = IP_CUSTOMBUS + "/dzgj/interface/charteredBus!toCharteredBus.action";
	 //拼车支付销售订单
	 public static String url_order = IP_CUSTOMBUS + "/dzgj/interface/linePay!toMobile.action";
	 //拼车支付我的车票
	 public static String url_myorders = IP_CUSTOMBUS + "/dzgj/interface/shuttleBus!toMobileOrder.action";
	 //获取验证码
	 public static String url_chinaSms = IP_CUSTOMBUS +"/dzgj/interface/login!smsyzm.action";
	 //找回密码验证码
	 public static String url_findpswSms = IP_CUSTOMBUS +"/dzgj/interface/login!retrieveSysYzm.action";
	 //通过订单号获取订单信息
	 public static String url_queryOrderByCorderNo = IP_CUSTOMBUS +"/dzgj/interface/personalCenter!queryOrderByCorderNo.action";
	 //获取定制公交
	public static String url_getCharteredBus = IP_CUSTOMBUS +"/dzgj/interface/charteredBus!getCharteredBus.action";
	//保存包车订单信息
	 public static String url_addGrouporder = IP_CUSTOMBUS +"/dzgj/interface/charteredBus!addGrouporder.action";
	//获得包车订单图片信息
	public static String url_getImgPathById = IP_CUSTOMBUS + "/dzgj/interface/charteredBus!getImgPathById.action";
	//包车使用的列表
	 public static String url_lineSearch = IP_CUSTOMBUS + "/dzgj/interface/shuttleBus!search.action";
	//补单时用的地点
	public static String url_listStreet = IP_CUSTOMBUS + "/dzgj/interface/shuttleBus!listStreet.action";

	//	预约班线
	//获取预约班线列表
	public static String url_bookingLines = IP_CUSTOMBUS + "/dzgj/interface/bookingLine!lines.php";
	//通过线路ID获取线路
	public static String url_bookline_getline = IP_CUSTOMBUS +"/dzgj/interface/bookingLine!getLine.php";
	//预约班线
	public static String url_bookline = IP_CUSTOMBUS+ "/dzgj/interface/bookingLine!bookLine.php";
	//预约班线，我的订单
	public static String url_myOrders = IP_CUSTOMBUS + "/dzgj/interface/bookingLine!myOrders.php";
	//预约班线，取消预约
	public static String url_cancelOrder = IP_CUSTOMBUS + "/dzgj/interface/bookingLine!cancelOrder.php";
	
// 拼车
	//路线列表查询
	public static String url_queryLineList = IP_CUSTOMBUS+ "/dzgj/interface/sharedBus!queryLineList.php";
	//拼车预约
	public static String url_carpooling = IP_CUSTOMBUS+ "/dzgj/interface/sharedBus!carpooling.php";
	//现场购票
	public static String url_createOrder = IP_CUSTOMBUS+ "/dzgj/interface/sharedBus!createOrder.php";
	//拼车订单列表
	public static String url_busOrderList = IP_CUSTOMBUS+ "/dzgj/interface/sharedBus!busOrderList.php";
	//拼车订单查询
	public static String url_get_order = IP_CUSTOMBUS+ "/dzgj/interface/sharedBus!get_order.php";
	//拼车退款
	public static String url_busReFund = IP_CUSTOMBUS+ "/dzgj/interface/sharedBus!busReFund.php";
	//查询途经站点
	public static String url_queryStationList = IP_CUSTOMBUS+ "/dzgj/interface/sharedBus!queryStationList.php";

	//支付
	public static String url_pay_do = IP_CUSTOMBUS +"/dzgj/interface/sharedBus!pay_do.php?&id=" ;
	//包车 购票
	public static String url_Ticket =  IP_CUSTOMBUS +"/dzgj/interface/sharedBus!getTicket.action" ;

	//系统推送功能接口
	//1.轨迹上报
	public static String url_sendLocation =  IP_MAIN+"/WifiBusInterface/ana/sendLocation.action";
	//2.收藏线路接口
	public static String url_sendLineStation = IP_MAIN+"/WifiBusInterface/ana/sendLineStation.action";
	//3.站点时刻监控
	public static String url_sendWaitAttention=  IP_MAIN+"/WifiBusInterface/ana/sendWaitAttention.action";
	//	换乘引导上报
	public static String url_sendTransfer=  IP_MAIN+"/WifiBusInterface/ana/sendTransfer.action";

}
