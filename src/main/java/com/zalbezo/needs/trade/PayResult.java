/*
 * Parses a payment result string into a status code, display text, memo and result, and keeps
 * helpers for checking an RSA signature on '&'-joined key=value text. A static table maps known
 * status strings to display texts. checkRsASign passes Orderinfo's fields and the text before
 * sign_type to RSAUtils.
 */
package com.zalbezo.needs.trade;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult {

	boolean bfromali = false;
	private static final Map<String, String> dicCode;
	
	private String aliString; 
	private String resultStatus;
	private String result;
	private String memo ;
	private String ShowText;
	private int iStatusCode = 0;
	private static String pubKey ;

	static{
		dicCode = new  HashMap<String, String>();
		dicCode.put("9000", "操作成功");
		dicCode.put("4000", "系统异常");
		dicCode.put("4001", "数据格式不正确");
		dicCode.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		dicCode.put("4004", "该用户已解除绑定");
		dicCode.put("4005", "绑定失败或没有绑定");
		dicCode.put("4006", "订单支付失败");
		dicCode.put("4010", "重新绑定账户");
		dicCode.put("6000", "支付服务正在进行升级操作");
		dicCode.put("6001", "用户中途取消支付操作");
		dicCode.put("7001", "网页支付失败");
		
		pubKey = "";
	}

	public PayResult(String resultStatus){
		this.aliString = resultStatus; 
	}
	
	/**
	 * Example: {resultStatus=12;memo=m;result=r} loses its braces, giving status "12", memo "m",
	 * result "r" and iStatusCode 12. A status found in dicCode shows its table text followed by
	 * "(12)"; any other status gets the fixed fallback text.
	 */
	public void preproess(){
		String strTemp = aliString.replace("{", "").replace("}", "");
		String status = getMidString(strTemp,"resultStatus=",";memo");
		if(dicCode.containsKey(status)){
			ShowText = dicCode.get(status)+"("+status+")";	
		}else{
			ShowText = "其他错误";
		}		
		memo = getMidString(strTemp,"memo=",";result");
		result = getMidString(strTemp,"result=",null);
		iStatusCode = Integer.parseInt(status);
	}
	

	@SuppressWarnings("unused")
	private boolean checkRsASign(String needCheck){
		boolean bOk = false;		
		try{
			JSONObject paramJson = Orderinfo(needCheck,"&");		
			//分割出最后两项
			String checkString = needCheck.substring(0, needCheck.indexOf("&sign_type="));
			//获得支付宝的签名方式
			String signtype = paramJson.getString("sign_type").replace("\"", "");
			//取出sign的值
			String sign = paramJson.getString("sign").replace("\"", "");
			if(signtype.equalsIgnoreCase("RSA")){
				bOk = RSAUtils.verifyAlipayNotify(checkString, sign, pubKey);
			} 		
		}catch(JSONException e){
			e.printStackTrace();
		}	  
		return bOk;
	}
	
	/**
	 * Splits src on split, which is a regex, and keys each piece by the text before its first '='.
	 * The rest of the piece becomes the value, so a=1&b=x=y gives {a:1, b:x=y}. A piece without
	 * '=' throws inside the try, and the method then returns null.
	 */
	private JSONObject Orderinfo(String src,String split){
		JSONObject jsonobj = new JSONObject();
		try{
			String arrayString[] = src.split(split);
			for(int i=0;i<arrayString.length;i++){
				String temp[] = arrayString[i].split("=");			
				jsonobj.put(temp[0], arrayString[i].substring(temp[0].length()+1));
			}
		}catch(Exception e){
			e.printStackTrace();
			jsonobj = null;
		}		
		return jsonobj;
	}

	/**
	 * Returns the text from the end of the first before marker up to the first behind marker, or
	 * to the end of src when behind is null. A null or empty src gives null.
	 */
	private String getMidString(String src,String before,String behind){
		if(src==null||src.isEmpty()){
			return null;
		}
		int istart = src.indexOf(before)+before.length();
		if(behind!=null){
			int iend = src.indexOf(behind);
			return src.substring(istart, iend);
		}else{
			return src.substring(istart);
		}
	}


}
