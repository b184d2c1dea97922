/*
 * Submits customs declarations for an order. One method puts fixed parameters and the order number
 * into a sorted map and signs them with an MD5-based helper. It then posts them as a query string
 * to a configured HTTP endpoint and reads a numeric return code from the XML reply. The other
 * method builds a nested dom4j XML document in a different declaration format. The two methods
 * share only the injected configuration fields and the logger, and need no call order; the
 * post-construct hook is empty.
 */
package com.mimevan.framework.coreservice;

import com.mimevan.framework.baselib.util.base.ArrayUtils;
import com.mimevan.framework.baselib.util.convert.XmlUtils;
import com.mimevan.framework.baselib.util.encrypt.SecurityUtils;
import com.mimevan.framework.baselib.util.net.NetUtils;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.PostConstruct;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 仓库系统对外接口实现
 */

@Service
public class WmsService {
	private static Logger log = LoggerFactory.getLogger(WmsService.class);
	// 微信海关申报地址
	@Value("${swao.customs.weixin.url:http://mch.tenpay.com/cgi-bin/mch_custom_declare.cgi}")
	private String WEIXIN_URL = null;
	/**
	 * Values are injected from Spring properties, and the text after the colon is used when the
	 * property is absent; partner and customs number go into the signed payload.
	 */
	@Value("${swao.customs.weixin.partner:YOUR_PARTNER_ID}")
	private String WEIXIN_PARTNER = null;
	@Value("${swao.customs.weixin.mch_customs_no:YOUR_MCH_CUSTOMS_NO}")
	private String WEIXIN_MCH_CUSTOMS_NO = null;
	/**
	 * The key only feeds the signature and is never added to the request parameters.
	 */
	@Value("${swao.customs.weixin.key:YOUR_WEIXIN_KEY}")
	private String WEIXIN_KEY = null;

	@PostConstruct
	private void init() {
	}

	public boolean applyWeixinCustoms(String orderNo) {
		// TreeMap keeps keys in ascending order (action_type, business_type, customs,
		// input_charset, mch_customs_no, out_trade_no, partner), so the signer and query builder
		// see the parameters in a fixed order.
		SortedMap<String, Object> data = new TreeMap<String, Object>();
		data.put("input_charset", "UTF-8");
		data.put("partner", WEIXIN_PARTNER);
		data.put("customs", "2");
		data.put("mch_customs_no", WEIXIN_MCH_CUSTOMS_NO);
		data.put("action_type", "1");
		data.put("business_type", "1");
		data.put("out_trade_no", orderNo);
		// The signature is computed before "sign" is inserted, so it covers only the seven other
		// parameters; "sign" then sorts last and ends the query string.
		String signature = SecurityUtils.signByMd5(data, WEIXIN_KEY);
		data.put("sign", signature);
		// The request body is a query string built from the sorted map, not XML.
		String query = ArrayUtils.map2QueryString(data);
		log.info("微信海关申报:" + query);
		// The reply body is returned as a string and treated as XML below.
		String returnXml = NetUtils.httpPostString(WEIXIN_URL, query, null);
		log.info("微信海关申报返回结果:" + returnXml);
		// If the reply has no retcode entry, get yields null and toString throws; a non-numeric
		// code makes parseInt throw NumberFormatException. Only a code of 0 returns true.
		Map<String, Object> result = XmlUtils.xml2Map(returnXml, "root");
		int code = Integer.parseInt(result.get("retcode").toString());
		return code == 0;
	}

	/**
	 * 用户承诺
	 */
	private final String userProcotol = "本人承诺所购买商品系个人合理自用，现委托商家代理申报、代缴税款等通关事宜，本人保证遵守《海关法》和国家相关法律法规，保证所提供的身份信息和收货信息真实完整，无侵犯他人权益的行为，以上委托关系系如实填写，本人愿意接受海关、检验检疫机构及其他监管部门的监管，并承担相应法律责任。";

	/**
	 * 组装杭州海关申报报文
	 */
	public boolean applyHangzhouCustoms(String orderNo) {
		// 实例化XML文档
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("UTF-8");
		// The document has a root "mo" with a version attribute, a head naming the business type,
		// and a body holding the order list.
		Element root = doc.addElement("mo");
		root.addAttribute("version", "1.0.0");
		Element head = root.addElement("head");
		head.addElement("businessType").setText("IMPORTORDER");
		// 通用数据
		Element body = root.addElement("body");
		Element orderInfoList = body.addElement("orderInfoList");
		// One orderInfo element is built per call, with sign, head, detail and purchaser sections.
		Element orderInfo = orderInfoList.addElement("orderInfo");
		// 批量发送固定配置
		Element jkfSign = orderInfo.addElement("jkfSign");
		jkfSign.addElement("companyCode").setText("发送方备案编号");
		// The caller's order number fills this field; every other value in the tree is a fixed
		// literal from this method or the userProcotol field.
		jkfSign.addElement("businessNo").setText(orderNo);
		jkfSign.addElement("businessType").setText("IMPORTORDER");
		jkfSign.addElement("declareType").setText("1");
		// 订单主数据
		Element jkfOrderImportHead = orderInfo.addElement("jkfOrderImportHead");
		jkfOrderImportHead.addElement("eCommerceCode").setText("电商企业编号");
		jkfOrderImportHead.addElement("eCommerceName").setText("电商企业名称");
		jkfOrderImportHead.addElement("ieFlag").setText("进出口标志");
		jkfOrderImportHead.addElement("payType").setText("支付类型");
		jkfOrderImportHead.addElement("payCompanyCode").setText("支付公司编码");
		jkfOrderImportHead.addElement("payNumber").setText("支付单号");
		jkfOrderImportHead.addElement("orderTotalAmount").setText("订单总金额");
		jkfOrderImportHead.addElement("orderNo").setText("订单编号");
		jkfOrderImportHead.addElement("orderTaxAmount").setText("订单税款");
		jkfOrderImportHead.addElement("orderGoodsAmount").setText("订单货款");
		jkfOrderImportHead.addElement("feeAmount").setText("运费");
		jkfOrderImportHead.addElement("companyName").setText("企业备案名称");
		jkfOrderImportHead.addElement("companyCode").setText("企业备案编码");
		jkfOrderImportHead.addElement("tradeTime").setText("成交时间");
		jkfOrderImportHead.addElement("currCode").setText("成交币制");
		jkfOrderImportHead.addElement("totalAmount").setText("成交总价");
		jkfOrderImportHead.addElement("consigneeEmail").setText("收件人邮箱");
		jkfOrderImportHead.addElement("consigneeTel").setText("收件人电话");
		jkfOrderImportHead.addElement("consignee").setText("收件人");
		jkfOrderImportHead.addElement("consigneeAddress").setText("收件人地址");
		jkfOrderImportHead.addElement("totalCount").setText("总件数");
		jkfOrderImportHead.addElement("postMode").setText("发货方式（物流方式）");
		jkfOrderImportHead.addElement("senderCountry").setText("发件人国别");
		jkfOrderImportHead.addElement("senderName").setText("发件人名称");
		jkfOrderImportHead.addElement("purchaserId").setText("购买人ID");
		jkfOrderImportHead.addElement("logisCompanyName").setText("物流企业备案名称");
		jkfOrderImportHead.addElement("logisCompanyCode").setText("物流企业备案编号");
		jkfOrderImportHead.addElement("zipCode").setText("邮编");
		jkfOrderImportHead.addElement("note").setText("备注信息");
		jkfOrderImportHead.addElement("wayBills").setText("运单号列表,单号之间分号隔开");
		jkfOrderImportHead.addElement("rate").setText("1");
		// The buyer declaration text from the userProcotol field is embedded verbatim.
		jkfOrderImportHead.addElement("userProcotol").setText(userProcotol);
		// 订单详情信息
		Element jkfOrderDetailList = orderInfo
				.addElement("jkfOrderDetailList");
		// The detail list holds one item.
		Element jkfOrderDetail = jkfOrderDetailList
				.addElement("jkfOrderDetail");
		jkfOrderDetail.addElement("goodsOrder").setText("商品序号");
		jkfOrderDetail.addElement("goodsName").setText("物品名称");
		jkfOrderDetail.addElement("codeTs").setText("行邮税号");
		jkfOrderDetail.addElement("unitPrice").setText("申报单价");
		jkfOrderDetail.addElement("goodsUnit").setText("申报计量单位");
		jkfOrderDetail.addElement("goodsCount").setText("申报数量");
		jkfOrderDetail.addElement("originCountry").setText("产销国");
		// 商品购买者信息
		Element jkfGoodsPurchaser = orderInfo.addElement("jkfGoodsPurchaser");
		jkfGoodsPurchaser.addElement("id").setText("购买人ID");
		jkfGoodsPurchaser.addElement("name").setText("购买人名称");
		jkfGoodsPurchaser.addElement("telNumber").setText("联系电话");
		// 构建xml,组装xml报文
		doc.asXML();
		return true;
	}

}
