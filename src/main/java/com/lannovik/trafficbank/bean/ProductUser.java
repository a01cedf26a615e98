package com.lannovik.trafficbank.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 个人中心-可用流量包-主页面的产品使用人对象
 */
public class ProductUser implements Serializable {
	/**
	 * Changing this value makes earlier serialized ProductUser instances fail to deserialize.
	 * Serializing also needs the list implementations to be serializable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	* {
		"productuser":"",					//产品使用人,	string,手机号								否，0-否
		"cardtypes":[]	,					//CardType json数组，排除过期的卡类型				当
		"relevancedate":1234567,			//关联时间, long													当
		"productuserdes":"",				//产品使用人描述,  = productusername ? username@productuser 	当，有交易名称为  dd@xxx.xx.com, 无交易名称 为  xxx.xx.com  ✖
		"productusername":"",				//交易名称                                                             否，0-否   ✔
		"totals":[]							//账单汇总对象数组，每种账单类型一条记录 ProductUserTotal json数组		当
		}
	*/
	
	private String productuser;//产品使用人,	string,手机号
	/**
	 * cardtypes and totals stay null until set. The getters return the stored list itself, so
	 * changes made by a caller affect this object.
	 */
	private List<Card> cardtypes;//CardType json数组，排除过期的卡类型
	private long relevancedate;//关联时间, long
	private String productuserdes;//产品使用人描述
	private String productusername;//交易名称
	/**
	 * Holds one ProductUserTotal per billtype.
	 */
	private List<ProductUserTotal> totals;
	
	
	public String getProductusername() {
		return productusername;
	}
	public void setProductusername(String productusername) {
		this.productusername = productusername;
	}
	public List<ProductUserTotal> getTotals() {
		return totals;
	}
	public void setTotals(List<ProductUserTotal> totals) {
		this.totals = totals;
	}
	public long getRelevancedate() {
		return relevancedate;
	}
	public void setRelevancedate(long relevancedate) {
		this.relevancedate = relevancedate;
	}
	public String getProductuser() {
		return productuser;
	}
	public void setProductuser(String productuser) {
		this.productuser = productuser;
	}
	public String getProductuserdes() {
		return productuserdes;
	}
	public void setProductuserdes(String productuserdes) {
		this.productuserdes = productuserdes;
	}
	public List<Card> getCardtypes() {
		return cardtypes;
	}
	public void setCardtypes(List<Card> cardtypes) {
		this.cardtypes = cardtypes;
	}
}
