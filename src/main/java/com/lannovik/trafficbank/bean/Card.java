package com.lannovik.trafficbank.bean;

import java.io.Serializable;

/**
 * 卡
 */
public class Card implements Serializable {
	/**
	 * Changing this value makes earlier serialized Card instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	* {
		"expiredate":9999999,	//过期时间	long	否	""	当
		"cardtypeid":0,		//卡类型ID	long	否	2-移动，3-联通	当
		"billtype":0,		//账单类型	int	否	1-流量，2-短彩信，3-语音	当
		"cardtypename":"",	//卡类型名称	String	否	""	当
		"lastnum":5234		//剩余账单数	int	否	根据billtype按MB、条、分钟计算	当
		"totalnum":9999		//总账单数	int	否	根据billtype按MB、条、分钟计算	当
		}
	*/
	
	private long expiredate;//过期时间 
	/**
	 * Values given for this id are 2 for 移动 and 3 for 联通; billtype decides the unit of lastnum and
	 * totalnum.
	 */
	private long cardtypeid;//卡类型ID 2-移动，3-联通
	private int billtype;//账单类型 1-流量，2-短彩信，3-语音	
	private String cardtypename;//"中国移动",	//卡类型名称
	private long lastnum;//剩余账单数 根据billtype 按MB+、条、分钟计算
	private long totalnum;
	public long getExpiredate() {
		return expiredate;
	}
	public void setExpiredate(long expiredate) {
		this.expiredate = expiredate;
	}
	public long getCardtypeid() {
		return cardtypeid;
	}
	public void setCardtypeid(long cardtypeid) {
		this.cardtypeid = cardtypeid;
	}
	public int getBilltype() {
		return billtype;
	}
	public void setBilltype(int billtype) {
		this.billtype = billtype;
	}
	public String getCardtypename() {
		return cardtypename;
	}
	public void setCardtypename(String cardtypename) {
		this.cardtypename = cardtypename;
	}
	public long getLastnum() {
		return lastnum;
	}
	/**
	 * The field is long but the setter takes int, so a value set here is limited to the int range.
	 */
	public void setLastnum(int lastnum) {
		this.lastnum = lastnum;
	}
	public long getTotalnum() {
		return totalnum;
	}
	/**
	 * Same int-range limit as setLastnum, even though the field and getter are long.
	 */
	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}
}
