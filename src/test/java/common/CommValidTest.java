/*
 * Each rule has the form kind:parameter:message, where {0} in the message becomes the field name
 * and {1} the parameter. The last argument of checkValid chooses between stopping at the first
 * failing rule and collecting every failure. The rule sets copy those of the assembly screen's
 * fields.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/**
 * commValid の規則(組み立て画面の入力チェックが頼るもの)。
 */
public class CommValidTest {

	// 組み立て画面の ver major と同じ規則
	static private final String NUMBER_RULES[] = new String[] {
		"required::{0}は必須入力です。",
		"number::{0}は数値入力です。",
		"number_less_equal:65535:{0}は最大値{1}です。",
		"number_grater_equal:0:{0}は最小値{1}です。"};
	// 組み立て画面の firm id と同じ規則
	static private final String HEX_RULES[] = new String[] {
		"required::{0}は必須入力です。",
		"hex::{0}は16進入力です。",
		"over_length:8:{0}は最大{1}桁です。"};

	@Test
	public void pageFieldsGiveTheirMessages() {
		// "xyz" passes required, fails hex and stops there.
		assertArrayEquals(new String[] {"firm idは16進入力です。"}, commValid.checkValid("xyz", "firm id", HEX_RULES, false));
		assertArrayEquals(new String[] {"ver majorは必須入力です。"}, commValid.checkValid("", "ver major", NUMBER_RULES, false));
		// Mixed-case hex of eight digits passes.
		assertArrayEquals(new String[0], commValid.checkValid("1234abCD", "firm id", HEX_RULES, false));
		// "-0" counts as a number.
		assertArrayEquals(new String[0], commValid.checkValid("-0", "v", new String[] {"number::n"}, false));
	}

	@Test
	public void eachKindFailsOnlyPastItsBound() {
		// Nine hex digits exceed the 8-digit limit.
		assertArrayEquals(new String[] {"firm idは最大8桁です。"}, commValid.checkValid("123456789", "firm id", HEX_RULES, false));
		assertArrayEquals(new String[] {"vは最大値65535です。"}, commValid.checkValid("65536", "v", NUMBER_RULES, false));
		// The bounds are inclusive: 65535 passes.
		assertArrayEquals(new String[0], commValid.checkValid("65535", "v", NUMBER_RULES, false));
		assertArrayEquals(new String[] {"vは最小値0です。"}, commValid.checkValid("-1", "v", NUMBER_RULES, false));
		// A decimal fraction is not accepted as a number.
		assertArrayEquals(new String[] {"vは数値入力です。"}, commValid.checkValid("1.5", "v", NUMBER_RULES, false));
	}

	@Test
	public void emptyFailsOnlyRequired() {
		// An empty value passes every kind except required, even with bounds it would fail.
		assertArrayEquals(new String[0], commValid.checkValid("", "firmname", new String[] {
			"over_length:0:a", "hex::b", "number::c", "number_less_equal:-5:d", "number_grater_equal:5:e"}, true));
	}

	@Test
	public void allGivesEveryFailingRule() {
		String rules[] = new String[] {"hex::{0} hex", "over_length:2:{0} len {1}", "number::{0} num"};
		assertArrayEquals(new String[] {"f hex"}, commValid.checkValid("xyz", "f", rules, false));
		// With true every failing rule is reported in rule order; with false only the first.
		assertArrayEquals(new String[] {"f hex", "f len 2", "f num"}, commValid.checkValid("xyz", "f", rules, true));
	}
}
