package com.lannovik.trafficbank.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 个人中心-我的流量包实体
 */
public class Order implements Serializable {
	
	/**
	 * Changing this value makes earlier serialized Order instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 产品对象，json格式:
	 * {
		"orderid":8383,			//订单ID(标识),	int										当
		"ordernum":"",	//订单编号,		String										RC-136455525800538
		"productuser":"",	//产品使用人,	String，=手机号
		"productid":7799,	//商品ID,	int，														当
		"price":9999,	//商品单价,	int,单位=分										当
		"buynum":10,	//购买数量,	int,													当
		"totalprice":99999920,	//总金额,	int,单位=分										当
		"result":1,	//订单出票结果,	int,-1：出票失败，0：未出票，1：出票成功 		当
		"orderdate":12432456,	//下单时间,		long										当
		"paydate":12432456,	//支付时间,	long,												当
		"unorderdate":0,	//退单时间,	long,												当
		"unorderbysys":0,	//是否系统退单,	int												当										
		"logopicurl":"",	//图片URL,	String												当
		"productname":"",	//产品名称,	String												当
		"productdescribe":"" ,	//产品描述,	String											否
		"causeforfailed":"",	//String 出票失败原因（出票成功才有该字段）						失败跳转到订单列表，此为空
		"enddate":2342244322 ,	//失效日期,		long,-1=未失效								当
	 	"producttype":2,//1-叮当猫积分兑换2-采购订单身份,int								当
		"ifroam":0,//是否流量跳转0-不跳转1-跳转，int										当
		"totalflow":100MB//流量总量，使用流量的产品必传									当
		"waresid":76537//商品ID  流量商品必传  使用前认证需要									76537
	   }
	 * 
	 */

	
	private long orderid = -1;//订单ID(标识)	int	
	/**
	 * orderid starts at -1, so an order that was never filled can be told apart from one with id
	 * 0.
	 */
	private String ordernum;//订单编号	String>RC-136455525800538
	private String productuser;//产品使用人	String，=手机号
	private long productid;//商品ID	int
	/**
	 * price and totalprice are in fen. totalprice is stored as given, never computed here from
	 * price times buynum.
	 */
	private int price;//商品单价	int,单位=分
	private int buynum;//购买数量	int,
	private int totalprice;//总金额	int,单位=分
	private int result;//订单出票结果	int,-1：出票失败，0：未出票，1：出票成功>
	private long orderdate;//下单时间	long
	private long paydate;//支付时间	long,
	private long unorderdate;//退单时间	long,
	private int unorderbysys;//是否系统退单	int
	private String logopicurl;//图片URL	String
	private String productname;//产品名称	String
	private String productdescribe;//产品描述	String
	/**
	 * -1 means the order has not expired.
	 */
	private long enddate;//失效日期 	-1=未失效
	//用于出票失败原因（出票成功才有该字段）失败跳转到订单列表，此为空
	private String causeforfailed;
	private int producttype;//产品类型1-流量
	private int ifroam;//是否流量跳转0-不跳转1-跳转
	private int totalflow;//总流量
	/**
	 * waresid starts at -1, so a missing wares id can be detected before it is used.
	 */
	private long waresid = -1;//商品ID  流量商品必传  使用前认证需要
	
	public int getProducttype() {
		return producttype;
	}
	public void setProducttype(int producttype) {
		this.producttype = producttype;
	}
	public int getIfroam() {
		return ifroam;
	}
	public void setIfroam(int ifroam) {
		this.ifroam = ifroam;
	}
	public int getTotalflow() {
		return totalflow;
	}
	public void setTotalflow(int totalflow) {
		this.totalflow = totalflow;
	}
	public long getWaresid() {
		return waresid;
	}
	public void setWaresid(long waresid) {
		this.waresid = waresid;
	}
	public String getCauseforfailed() {
		return causeforfailed;
	}
	public void setCauseforfailed(String causeforfailed) {
		this.causeforfailed = causeforfailed;
	}
	public long getOrderid() {
		return orderid;
	}
	public void setOrderid(long orderid) {
		this.orderid = orderid;
	}
	public String getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}
	public String getProductuser() {
		return productuser;
	}
	public void setProductuser(String productuser) {
		this.productuser = productuser;
	}
	public long getProductid() {
		return productid;
	}
	public void setProductid(long productid) {
		this.productid = productid;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getBuynum() {
		return buynum;
	}
	public void setBuynum(int buynum) {
		this.buynum = buynum;
	}
	public int getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(int totalprice) {
		this.totalprice = totalprice;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public long getOrderdate() {
		return orderdate;
	}
	public void setOrderdate(long orderdate) {
		this.orderdate = orderdate;
	}
	public long getPaydate() {
		return paydate;
	}
	public void setPaydate(long paydate) {
		this.paydate = paydate;
	}
	public long getUnorderdate() {
		return unorderdate;
	}
	public void setUnorderdate(long unorderdate) {
		this.unorderdate = unorderdate;
	}
	public int getUnorderbysys() {
		return unorderbysys;
	}
	public void setUnorderbysys(int unorderbysys) {
		this.unorderbysys = unorderbysys;
	}
	public String getLogopicurl() {
		return logopicurl;
	}
	public void setLogopicurl(String logopicurl) {
		this.logopicurl = logopicurl;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public String getProductdescribe() {
		return productdescribe;
	}
	public void setProductdescribe(String productdescribe) {
		this.productdescribe = productdescribe;
	}
	public long getEnddate() {
		return enddate;
	}
	public void setEnddate(long enddate) {
		this.enddate = enddate;
	}
	/**
	 * Formats price, which is in fen, as a yuan string. A negative price gives "", and 0 gives
	 * "0.0".
	 */
	public String getPriceStr()
	{
		// Reads through getPrice(), so a subclass override of getPrice also changes this result.
		if (getPrice()<0){
			return "";
		} else {
			double price = getPrice();
			// Example: 1999 becomes 19.99 and 1000 becomes 10.0. The result is a double, so
			// trailing zeros are dropped.
			price = price/100;
			BigDecimal   priceDecimal   =   new   BigDecimal(Double.toString(price));
			// Rounds half-up to two places. doubleValue() then drops the scale, so 10.00 comes
			// back as "10.0".
			double roundedPrice = priceDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			
			// Double.toString switches to exponent form at 10^7 and above. For example, 2147483647
			// fen gives "2.147483647E7", not a plain decimal.
			return Double.toString(roundedPrice);
		}
	}
}
