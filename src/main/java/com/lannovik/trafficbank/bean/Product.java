package com.lannovik.trafficbank.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 产品实体 节日流量包/精品推荐
 */
public class Product implements Serializable {

	/**
	 * Changing this value makes earlier serialized Product instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 产品对象，json格式:
	 * {
		"productid":8383,				//产品ID,		int								当
	  	"waresid":27382,				//商品ID,		long	流量商品和购买流量包时传		当	
		"producttype":1,				//产品类型,			 int   1-流量   2-叮当猫，视讯会员,3-叮当猫，KUING会员，4-第三方会员			当
		"productname":"",			//商品名称,		String							当
		"productdescribe":"",		//摘要说明,		String							是，0-否（主页和发现页）		
		"logopicurl":"",				//logo图片URL,	String							否，0-否（订单状态列表）
		"detailpicurl":"",			//详情页图片URL,	String							当
		"introduce":"",				//详细介绍,		String							当
		"specification":""	,		//规格型号,		String							否，0-否（订单状态列表）
		"cardtypename":"",			//cardtypename	String，全部、联通、电信、移动、5601移动		当
		"if24houraccount":0,		//是否有24个小时的处理	int						当
		"ifthismonthvalid":0,		//当月是否有效	int								当
		"ifroam":0,					//该流量包是否在流量跳转页     int，是-0，否-1	当
		"price":99990,				//商品价格,		int  	以分为单位				当
		"sellnum":9999,				//已售数量,		long							当	
		"totalflow":1024000			//流量总量		KB								当	
		"stock":9999				//库存		    long							当	
		}
	 */
	private long productid = -1;//产品ID,		long	
	/**
	 * waresid defaults to 0 here, whereas Order uses -1, so checks for an unset wares id differ
	 * between the two.
	 */
	private long waresid;//商品ID,		long	
	/**
	 * producttype and productid start at -1, which marks a product that was never filled.
	 */
	private int producttype = -1;//产品类型,			 int
	private String productname;//商品名称,		String
	private String productdescribe;//摘要说明,		String
	private String logopicurl;//logo图片URL,	String
	private String detailpicurl;//详情页图片URL,	String	
	private String introduce;//产品介绍	String
	private String specification;//规格型号,		String	
	private int if24houraccount;//是否有24个小时的处理	int	
	private int ifthismonthvalid;//当月是否有效	int
	private int ifroam;//该流量包是否在流量跳转页     int，是-1，否-0
	/**
	 * price starts at -1, so getPriceStr returns "" until a price is set.
	 */
	private int price = -1;//商品价格,		int  	以分为单位	
	private long sellnum;//已售数量,		long	
	/**
	 * Per the field comment, the unit depends on the product: KB, 条 or 分钟.
	 */
	private int totalflow;//流量总量		KB/条/分钟
	private long cardtypeid;//卡类型ID	long	
	private String cardtypename;//卡类型名称	String	
	private long stock;//库存
	
	
	public int getIf24houraccount() {
		return if24houraccount;
	}
	public void setIf24houraccount(int if24houraccount) {
		this.if24houraccount = if24houraccount;
	}
	public int getIfthismonthvalid() {
		return ifthismonthvalid;
	}
	public void setIfthismonthvalid(int ifthismonthvalid) {
		this.ifthismonthvalid = ifthismonthvalid;
	}
	public int getIfroam() {
		return ifroam;
	}
	public void setIfroam(int ifroam) {
		this.ifroam = ifroam;
	}
	public long getWaresid() {
		return waresid;
	}
	public void setWaresid(long waresid) {
		this.waresid = waresid;
	}
	public long getProductid() {
		return productid;
	}
	public void setProductid(long productid) {
		this.productid = productid;
	}
	public int getProducttype() {
		return producttype;
	}
	public void setProducttype(int producttype) {
		this.producttype = producttype;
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
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public long getSellnum() {
		return sellnum;
	}
	public void setSellnum(long sellnum) {
		this.sellnum = sellnum;
	}
	public String getDetailpicurl() {
		return detailpicurl;
	}
	public void setDetailpicurl(String detailpicurl) {
		this.detailpicurl = detailpicurl;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getSpecification() {
		return specification;
	}
	public void setSpecification(String specification) {
		this.specification = specification;
	}
	public long getCardtypeid() {
		return cardtypeid;
	}
	public void setCardtypeid(long cardtypeid) {
		this.cardtypeid = cardtypeid;
	}
	public String getCardtypename() {
		return cardtypename;
	}
	public void setCardtypename(String cardtypename) {
		this.cardtypename = cardtypename;
	}
	public int getTotalflow() {
		return totalflow;
	}
	public void setTotalflow(int totalflow) {
		this.totalflow = totalflow;
	}
	public long getStock() {
		return stock;
	}
	public void setStock(long stock) {
		this.stock = stock;
	}
	
	/**
	 * Formats price in fen as a yuan string. Unlike Order, this reads the field directly. Example:
	 * 99990 gives "999.9".
	 */
	public String getPriceStr()
	{
		// Both the -1 default and any negative price give "".
		if (price<0){
			return "";
		} else {
			double yuanPrice = price;
			yuanPrice = yuanPrice/100;
			// The double is passed through its string form, so the BigDecimal holds the printed
			// decimal value rather than the raw binary one.
			BigDecimal   priceDecimal   =   new   BigDecimal(Double.toString(yuanPrice));
			double roundedPrice = priceDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			
			// Values of 10^7 yuan and above print in exponent form, for example "1.0E7".
			return Double.toString(roundedPrice);
		}
	}
}
