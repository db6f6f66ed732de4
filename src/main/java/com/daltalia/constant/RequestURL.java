/*
 * Keeps every server address as a string constant: per-environment base hosts, then endpoints
 * formed by appending a path to a base. Most endpoints build on baseURL, while upload, image,
 * help, guide and pay addresses are whole strings with their own per-environment variants, so
 * moving to another environment means changing each family's unprefixed constant, not just
 * baseURL. Since each initializer is a constant expression, readers get the value inlined at
 * compile time and must be recompiled after a change.
 */
package com.daltalia.constant;

public interface RequestURL {

	/**
	 * The test and dev bases use plain HTTP, a port and a supply/ path segment, while the online
	 * bases use HTTPS at the host root; every base ends in a slash so appended paths carry none.
	 */
	String test_fj_baseURL="http://192.168.2.216:8088/supply/";
	String test_baseURL="http://192.168.2.206:8088/supply/";
	/**
	 * baseURL holds the same string as online_fj_baseURL and is the one concatenated into most
	 * endpoints below; for example loginURL is baseURL followed by user/login.do.
	 */
	String baseURL="https://fjsupply.shop.example/";
	String online_baseURL="https://supply.shop.example/";
	
	String online_fj_baseURL="https://fjsupply.shop.example/";
	
	/**
	 * The dev bases differ from the test bases in port as well as host, so both parts change
	 * together when switching.
	 */
	String dev_224_baseURL="http://192.168.2.224:7089/supply/";
	
	String dev_200_baseURL="http://192.168.2.200:8082/supply/";
	
	String code="1.0.1";
	/**
	 * 登陆
	 */
	String loginURL=baseURL + "user/login.do";
	/**
	 * 忘记密码,修改密码
	 */
	String resetPassword=baseURL + "user/resetPwd.do";
	/**
	 * 注册
	 */
	String registerURL=baseURL + "user/add.do";
	/**
	 * 请求手机图形验证
	 */
	String requestVerifyCode=baseURL + "user/createCode.do";
	/**
	 * 确认图形验证码
	 */
	String checkoutVerifyCode=baseURL + "user/validateCode.do";
	/**
	 * 完善信息
	 */
	String perfectInfo=baseURL + "store/addStoreInfo.do";
	/**
	 * 注销
	 */
	String logOffUrl=baseURL + "user/logout.do";
	/**
	 *  订单流水统计
	 */
	String todayOrderYieldUrl=baseURL+"order/todayOrderYield.do";
	/**
	 * 今日销售统计(经典版)
	 */
	String todayOrderClassicStatistics=baseURL+"order/todayOrderClassicStatistics.do";
	/**
	 * 月销售统计(经典版)
	 */
	String monthOrderStatisticsUrl=baseURL+"order/monthOrderStatistics.do";
	/**
	 * 商家流水账单详细信息
	 */
	String salesSummaryUrl=baseURL+"order/salesSummary.do";
	/**
	 * 查询未录入价格的预约订单商品
	 */
	String checkReservationPriceUrl= baseURL+"product/findNotEnterPriceBookOrderProduct.do";
	/**
	 * 输入特价(一键特价)
	 */
	String priceEntry =baseURL+"order/enterBookOrderProdPrice.do";
	/**
	 * 拟接单商品列表/商品流水
	 */
	String priceEntryList=baseURL+"order/searchWaitEnterPriceProdList.do";
	/**
	 * 批量下架供应商商家商品
	 */
	String hideStoreProductsUrl=baseURL+"product/hideStoreProducts.do";
	/**
	 * 批量修改一件代发商品
	 */
	 String editStoreProd=baseURL+"product/editStoreProductBatch.do";
	/**
	 * 商家更新信息
	 */
	 String app_modifyUserInfo=baseURL+"store/modifyStoreInfo.do";
	/**
	 * 图片上传
	 */
	   String app_uploadProdImg= "http://fjupload.shop.example/uploadImage.do";

	   /**
	    * Upload endpoints are whole URLs on separate upload hosts, not baseURL plus a path; the
	    * unprefixed app_uploadProdImg matches online_app_fj_uploadProdImg, so switching
	    * environment means changing it as well.
	    */
	   String testfj_app_uploadProdImg="http://192.168.2.216:9089/upload/uploadImage.do";

	   String test_app_uploadProdImg="http://192.168.2.206:9089/upload/uploadImage.do";
	   
	   String online_app_uploadProdImg= "http://upload.shop.example/uploadImage.do";

		String dev_244_app_uploadProdImg= "http://192.168.2.224:7089/upload/uploadImage.do";

		String online_app_fj_uploadProdImg= "http://fjupload.shop.example/uploadImage.do";
	   
	   /**
	    * Image prefixes end in a slash and take a relative file path; the unprefixed
	    * productImageUrlPrefix holds the same value as online_fj_productImageUrlPrefix.
	    */
	   String productImageUrlPrefix="http://fjimage.shop.example/supply/product/";
	   String testfj_productImageUrlPrefix="http://192.168.2.216:8888/image/supply/product/";
	   String test_productImageUrlPrefix="http://192.168.2.206:8888/image/supply/product/";
	   String online_productImageUrlPrefix="http://image.shop.example/supply/product/";
	   String online_fj_productImageUrlPrefix="http://fjimage.shop.example/supply/product/";

	   /**
	    * The dev prefixes, like dev_224_helpUrl and dev_224_shufflingUrl, share one host and port
	    * with the dev upload endpoint, with image/ as the path root.
	    */
	   String dev_224_productImageUrlPrefix="http://192.168.2.224:7089/image/supply/product/";


	   /**
	    * 带权重的简单商品列表
	    */
	   String loadDictItemUrl=baseURL+"dict/loadDictItem.do";
	   /**
	    * 供应产品信息
	    */
	   String productDetailsUrl=baseURL+"product/fetchStoreProduct.do";
	   /**
	    * 商品管理列表
	    */
	   String myGoodsListUrl=baseURL+"product/storeProductList.do";
	   /**
	    * 一键修改价格详情
	    */
	   String priceEditorDetailsUrl=baseURL+"product/editStoreProductInfo.do";
	   /**
	    * 查询黑名单和普遍用户
	    */
     String searchBuyersUrl=baseURL+"black/searchBuyers.do";
   /**
    * 删除黑名单和普遍用户
    */
	String removeBlackBuyerUrl=baseURL+"black/removeBlackBuyer.do";
	  /***
	   * 查询黑名单列表
	   */
	 String blackBuyerListUrl=baseURL+"black/blackBuyerList.do";
	  /**
	   *添加黑名单
	   */
	 String addBuyerUrl=baseURL+"black/addBuyer.do";
	/**
	 * 更新商品图片
	 */
	 String updateProductImage=baseURL+"product/updateProductImage.do";
	/**
	 *订单详情
	 */
	 String orderDetailUrl=baseURL+"order/saleOrderInfo.do";
	/**
	 *订单列表
	 */
	 String selectOrderListUrl=baseURL+"order/saleOrderList.do";
	/**
	 *未分拣订单列表
	 */
	 String noSeparateOrderUrl=baseURL+"order/noSeparateOrderList.do";
	/**
	 *完成订单分拣
	 */
	 String finishOrderSeparateUrl=baseURL+"order/finishOrderSeparate.do";
	/**
	 *未输入订单价格
	 */
	 String doNotEnterPriceOrderExistUrl=baseURL+"order/doNotEnterPriceOrderExist.do";
	/**
	 *账单流水明细
	 */
	 String billParticularsUrl=baseURL+"wallet/billParticulars.do";
	/**
	 *心钱包在线充值
	 */
	 String walletPayUrl="https://fjpay.shop.example/";
	 /**
	  * walletPayUrl, which supplyWalletPrepaidUrl is built on, equals online_fj_walletPayUrl; the
	  * online pay variants sit at the host root.
	  */
	 String online_walletPayUrl="https://pay.shop.example/";
	 String online_fj_walletPayUrl="https://fjpay.shop.example/";
	 /**
	  * The test pay bases carry a pay/ path segment, so supplyWalletPrepaid.do would resolve under
	  * it if walletPayUrl took one of these values.
	  */
	 String test_walletPayUrl="http://203.0.113.28:9888/pay/";
	 String testfj_walletPayUrl="http://paytunnel.example:50838/pay/";
	/**
	 *账房中心
	 */
	 String supplyWalletPrepaidUrl=walletPayUrl+"supplyWalletPrepaid.do";
	/**
	 * 打印机列表
	 */
	 String printerListUrl=baseURL+"print/printerList.do";
	/**
	 * 打印订单
	 */
	 String printOrderUrl=baseURL+"print/printOrder.do";
	/**
	 * 确认打印
	 */
	 String affirmPrintUrl=baseURL+"print/affirmPrint.do";
	/**
	 * 订单详情(打印详情)
	 */
	 String printOrderDetailUrl=baseURL+"print/printOrderDetail.do";
	/**
	 * 关店或开店
	 */
      String openOrCloseShopUrl=baseURL+"store/openOrCloseStore.do";
	/**
	 *系统消息列表
	 */
	  String msgListUrl=baseURL+"user/msgList.do";
	/**
	 *修改手机号
	 */
	  String modifyPhoneUrl=baseURL+"user/modifyPhone.do";
	/**
	 * 修改密码
	 */
	 String modifyPwdUrl=baseURL+"user/modifyPwd.do";
	/**
	 *零售商店名称列表
	 */
	 String retailStoreNameListUrl=baseURL+"store/retailStoreNameList.do";
	/**
	 *增加商家意见反馈
	 */
	 String addShopOpinUrl=baseURL+"user/addShopOpin.do";
	/**
	 *查询基本信息
	 */
	 String queryInformationUrl=baseURL+"store/storeInfoList.do";
	/**
	 *产品配送排序列表
	 */
	 String manualSortingListUrl=baseURL+"product/manualSortingList.do";
	/**
	 *批量商品配送排序
	 */
	 String manualSortingSupplyProductUrl=baseURL+"product/manualSortingSupplyProduct.do";
	/**
	 *修改配额
	 */
	 String supplyQuotaUrl=baseURL+"store/supplyQuota.do";
	/**
	 *查询优惠券列表
	 */
	 String supplyPreferentialListUrl=baseURL+"preferential/supplyPreferentialList.do";
	/**
	 *增加优惠券
	 */
	 String addDiscountUrl=baseURL+"order/addOrderProductRebate.do";
	/**
	 *增加优惠券时，查询优惠券和促销活动详细信息
	 */
	  String presentPreferentialUrl=baseURL+"preferential/presentPreferential.do";
	/**
	 *计费明细
	 */
	  String supplyPreferentialCategoryCollectUrl=baseURL+"preferential/supplyPreferentialCategoryCollect.do";
	/**
	 *修改优惠券
	 */
	 String modifyPreferentialUrl=baseURL+"preferential/modifyPreferentialInfo.do";
	/**
	 *增加自动优惠券时,点击修改优惠券信息时
	 */
	String preferentialInfoUrl=baseURL+"preferential/preferentialInfo.do";
	/**
	 *自动优惠券 开启 关闭
	 */
	 String modifyAutoPreferentialStatusUrl=baseURL+"preferential/modifyAutoPreferentialStatus.do";
	/**
	 *检查商家开启优惠券是否存在
	 */
	 String supplyAutoPreferentialExistUrl=baseURL+"preferential/checkSupplyAutoPreferentialExist.do";
	/**
	 *删除消息
	 */
	 String deleteMsgUrl=baseURL+"user/delMsg.do";
	/**
	 *更新已读消息
	 */
	 String readMsgUrl=baseURL+"user/editMsg.do";
	/**
	 *检查更新
	 */
	 String appUpdate=baseURL+"version/currentVersion.do";
	 String getPageInfo=baseURL+"/version/getPageInfo.do";
	 /**
	  * As with product images, the unprefixed homeImageUrlPrefix equals
	  * online_fj_homeImageUrlPrefix; the testfj variant sits under an upload/images path rather
	  * than image/.
	  */
	 String test_homeImageUrlPrefix="http://192.168.2.206:8888/image/supply/guide/";
	 String testfj_homeImageUrlPrefix="http://192.168.2.216:9089/upload/images/supply/guide/";
	 String homeImageUrlPrefix="http://fjimage.shop.example/supply/guide/";
	 String online_homeImageUrlPrefix="http://image.shop.example/supply/guide/";
	 String online_fj_homeImageUrlPrefix="http://fjimage.shop.example/supply/guide/";

	 String dev_224_homeImageUrlPrefix="http://192.168.2.224:7089/image/supply/guide/";

	 /**
	  * helpUrl equals online_fj_helpUrl; each help base ends in a slash so a page name such as
	  * preferentialSupplyUseRules.html is appended directly.
	  */
	 String test_helpUrl="http://192.168.2.206:8888/image/supply/html/help/";
	 String testfj_helpUrl="http://192.168.2.216:8888/image/supply/html/help/";
	 String helpUrl="http://fjimage.shop.example/supply/html/help/";
	 String online_helpUrl="http://image.shop.example/supply/html/help/";
	 String online_fj_helpUrl="http://fjimage.shop.example/supply/html/help/";

	 String dev_224_helpUrl="http://192.168.2.224:7089/image/supply/html/help/";

	 /**
	  * Built on online_fj_helpUrl rather than helpUrl, so this rules page does not follow a change
	  * to helpUrl.
	  */
	 String supplyUseRulesUrl=online_fj_helpUrl+"preferentialSupplyUseRules.html";

	 /**
	  * shufflingUrl equals online_fj_shufflingUrl; the guide pages live in a guide/ folder beside
	  * the help/ folder of the matching host.
	  */
	 String test_shufflingUrl="http://192.168.2.206:8888/image/supply/html/guide/";
	 String testfj_shufflingUrl="http://192.168.2.216:8888/image/supply/html/guide/";
	 String shufflingUrl="http://fjimage.shop.example/supply/html/guide/";
	 String online_shufflingUrl="http://image.shop.example/supply/html/guide/";
	 String online_fj_shufflingUrl="http://fjimage.shop.example/supply/html/guide/";

	 String dev_224_shufflingUrl="http://192.168.2.224:7089/image/supply/html/guide/";

	 /**
	  * guidImgListUrl concatenates online_fj_baseURL, not baseURL, so it keeps that host when
	  * baseURL is switched, while lingGuidImgListUrl below follows baseURL.
	  */
	 String guidImgListUrl=online_fj_baseURL+"guideImg/supplyGuidImgList.do";
	 String lingGuidImgListUrl=baseURL+"/guideImg/retailGuidImgList.do";
	/**
	 *显示打印订单商品重量名称
	 */
	 String showOrderProductWeightUrl=baseURL+"order/showOrderProductWeight.do";
	/**
	 *待打印标签列表
	 */
	 String lableListOfWaitPrintUrl=baseURL+"print/lableListOfWaitPrint.do";
	/**
	 *免费申请打印售后次数
	 */
	 String applyForPrintingAfterSalesServiceUrl=baseURL+"print/applyForPrintingAfterSalesService.do";


}
