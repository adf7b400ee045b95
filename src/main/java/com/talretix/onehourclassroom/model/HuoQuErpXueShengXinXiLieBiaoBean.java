package com.talretix.onehourclassroom.model;

import java.util.List;

/**
 * 获取Erp学生信息列表 (huoQuErpXueShengXinXiLieBiao) as Gson reads it: the wallet's available
 * amount and the user's ERP student accounts.
 */
public class HuoQuErpXueShengXinXiLieBiaoBean {
	public String code;
	public String message;
	public String keYongJinE;
	public List<XueShengXinXiBean> list;

	public static class XueShengXinXiBean {
		public String studentId;
		public String studentName;
		public String schoolId;
		public String schoolName;
		public String balance;
		public String corpCode;
		public String corpPhoneNum;
	}
}
