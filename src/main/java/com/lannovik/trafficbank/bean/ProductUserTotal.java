package com.lannovik.trafficbank.bean;

import java.io.Serializable;

/**
 * Sum of one bill type for a product user. totallast and totalall use the unit that billtype
 * selects: MB, 条 or 分钟.
 */
public class ProductUserTotal implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	* {
	  	"billtype":1,		//账单类型,	int,1-流量，2-短彩信，3-语音	当
		"totallast":10243535,//总剩余量, long,根据billtype按MB、条、分钟计算	当
		"totalall":12354353	//总量,	 long,根据billtype按MB、条、分钟计算	当
		}
	*/
	
	private int billtype;//账单类型.	int,1-流量，2-短彩信，3-语音
	/**
	 * Remaining amount, in the same unit as totalall.
	 */
	private long totallast;//总剩余量, long,根据billtype按MB、条、分钟计算
	private long totalall;//总量,	 long,根据billtype按MB、条、分钟计算
	
	
	public int getBilltype() {
		return billtype;
	}
	public void setBilltype(int billtype) {
		this.billtype = billtype;
	}
	public long getTotallast() {
		return totallast;
	}
	public void setTotallast(long totallast) {
		this.totallast = totallast;
	}
	public long getTotalall() {
		return totalall;
	}
	public void setTotalall(long totalall) {
		this.totalall = totalall;
	}
}
