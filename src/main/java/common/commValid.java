/*
 * Checks one input string against colon-separated rules and gathers formatted error messages in
 * rule order. checkValid splits each rule and asks isError whether the value breaks it. isError
 * handles required first and lets an empty value pass every other kind. The range kinds reuse
 * isNumber, so non-numeric text is left to a number rule.
 */
package common;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 入力値の検査。
 * <p>
 * 規則は「種類:パラメータ:メッセージ」の形。メッセージは MessageFormat で
 * {0} に項目名、{1} にパラメータが入る。<br>
 * 種類 required 必須、hex 16進、number 10進整数(符号可)、over_length パラメータより長い、
 * number_less_equal パラメータより大きい、number_grater_equal パラメータより小さい、が誤り。<br>
 * 空の値は required 以外では誤りにしない。
 */
public class commValid {

	/**
	 * 値を規則の順に検査し、誤りのメッセージを返す。
	 * @param value 値
	 * @param name 項目名
	 * @param rules 規則の配列
	 * @param all true のときは誤りのすべて、false のときは最初の誤りで止める
	 * @return メッセージの配列(誤りがなければ長さ 0)
	 */
	static public String[] checkValid(String value, String name, String rules[], boolean all) {
		List msgList = new ArrayList();
		// A null value is checked as empty, so only required can fail it.
		if(value == null) {
			value = "";
		}
		for(int i=0;i<rules.length;i++) {
			// Limit 3 keeps further colons inside the message; a rule with no colon gets an empty
			// parameter and message.
			String rule[] = rules[i].split(":", 3);
			String kind = rule[0];
			String param = rule.length > 1 ? rule[1] : "";
			String msg = rule.length > 2 ? rule[2] : "";
			if(isError(kind, param, value)) {
				msgList.add(MessageFormat.format(msg, new Object[] {name, param}));
				if(!all) {
					break;
				}
			}
		}
		String rtn[] = new String[msgList.size()];
		for(int i=0;i<rtn.length;i++) {
			rtn[i] = (String)msgList.get(i);
		}
		return rtn;
	}

	/**
	 * 一つの規則に反するか。
	 */
	static private boolean isError(String kind, String param, String value) {
		if("required".equals(kind)) {
			return "".equals(value);
		}
		if("".equals(value)) {
			// 空の値は必須以外では誤りにしない。
			return false;
		}
		if("hex".equals(kind)) {
			return !value.matches("[0-9a-fA-F]+");
		} else if("number".equals(kind)) {
			return !isNumber(value);
		} else if("over_length".equals(kind)) {
			return value.length() > Integer.parseInt(param);
		} else if("number_less_equal".equals(kind)) {
			// Example: number_less_equal:100 with "150" gives 150 > 100, so an error; BigInteger
			// copes with digit strings too long for long.
			return isNumber(value) && new BigInteger(value).compareTo(new BigInteger(param)) > 0;
		} else if("number_grater_equal".equals(kind)) {
			return isNumber(value) && new BigInteger(value).compareTo(new BigInteger(param)) < 0;
		}
		// Unknown kinds never report an error.
		return false;
	}

	static private boolean isNumber(String value) {
		return value.matches("[+-]?[0-9]+");
	}
}
