/*
 * Defines a fixed set of status codes as string-backed constants and keeps three static lookups
 * over them. Every constructor call appends the new object to instances, which count() reports;
 * this includes the public constants and the three codes created in bare static blocks. Codes
 * built with the secret flag also go into hiddenCodes, which isHidden reads. A separate knownCodes
 * set is filled only after all constants exist, from codeArray plus four extra codes, and backs
 * isKnown. The constructors are private, so every code is created during class initialization, in
 * declaration order.
 */
package selvolix.smartalytics.tool.models;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
/**
 * Wrapper for status codes.
 */
public class StatusCode {

	/**
	 * Must stay declared above every constant. Static initializers run in textual order and the
	 * constructor adds to this list, so a later declaration would leave it null when the first
	 * constant is built. It is a list, so two objects with the same code would both be counted.
	 */
	private static List<StatusCode> instances = new ArrayList<>();
	/**
	 * Follows the same ordering rule as instances; it holds code strings rather than objects, so
	 * isHidden answers for a raw string without needing a StatusCode.
	 */
	private static Set<String> hiddenCodes = new HashSet<>();

	/**
	 * Each constant below uses the one-argument constructor, so it is not hidden and is appended
	 * to instances in declaration order, not numeric order; for example CODE_111 is appended after
	 * CODE_122.
	 */
	public static final StatusCode CODE_101 = new StatusCode("101");
	public static final StatusCode CODE_102 = new StatusCode("102");
	public static final StatusCode CODE_103 = new StatusCode("103");

	public static final StatusCode CODE_106 = new StatusCode("106");
	public static final StatusCode CODE_107 = new StatusCode("107");
	public static final StatusCode CODE_108 = new StatusCode("108");
	public static final StatusCode CODE_109 = new StatusCode("109");
	public static final StatusCode CODE_110 = new StatusCode("110");
	public static final StatusCode CODE_112 = new StatusCode("112");
	public static final StatusCode CODE_113 = new StatusCode("113");
	public static final StatusCode CODE_114 = new StatusCode("114");
	public static final StatusCode CODE_115 = new StatusCode("115");
	public static final StatusCode CODE_116 = new StatusCode("116");
	public static final StatusCode CODE_117 = new StatusCode("117");
	public static final StatusCode CODE_118 = new StatusCode("118");
	public static final StatusCode CODE_120 = new StatusCode("120");
	public static final StatusCode CODE_121 = new StatusCode("121");
	public static final StatusCode CODE_122 = new StatusCode("122");
	public static final StatusCode CODE_111 = new StatusCode("111");

	/**
	 * CODE_201 and CODE_204 from the next group are in codeArray, so isKnown accepts "201" and
	 * "204"; the other constants of these two groups are not in the known set as built here.
	 */
	public static final StatusCode CODE_201 = new StatusCode("201");

	public static final StatusCode CODE_202 = new StatusCode("202");
	public static final StatusCode CODE_203 = new StatusCode("203");
	public static final StatusCode CODE_204 = new StatusCode("204");
	public static final StatusCode CODE_205 = new StatusCode("205");
	public static final StatusCode CODE_206 = new StatusCode("206");
	public static final StatusCode CODE_207 = new StatusCode("207");
	public static final StatusCode CODE_208 = new StatusCode("208");
	public static final StatusCode CODE_209 = new StatusCode("209");
	public static final StatusCode CODE_210 = new StatusCode("210");
	public static final StatusCode CODE_211 = new StatusCode("211");

	public static final StatusCode CODE_701 = new StatusCode("701");
	public static final StatusCode CODE_702 = new StatusCode("702");
	public static final StatusCode CODE_703 = new StatusCode("703");
	public static final StatusCode CODE_704 = new StatusCode("704");
	public static final StatusCode CODE_705 = new StatusCode("705");
	public static final StatusCode CODE_706 = new StatusCode("706");
	public static final StatusCode CODE_707 = new StatusCode("707");

	public static final StatusCode CODE_104 = new StatusCode("104");
	public static final StatusCode CODE_105 = new StatusCode("105");

	/**
	 * Of this group, only CODE_212, CODE_213, CODE_214 and CODE_217 are put into knownCodes,
	 * through codeArray.
	 */
	public static final StatusCode CODE_212 = new StatusCode("212");
	public static final StatusCode CODE_213 = new StatusCode("213");
	public static final StatusCode CODE_214 = new StatusCode("214");
	public static final StatusCode CODE_215 = new StatusCode("215");
	public static final StatusCode CODE_216 = new StatusCode("216");
	public static final StatusCode CODE_217 = new StatusCode("217");
	public static final StatusCode CODE_218 = new StatusCode("218");
	public static final StatusCode CODE_219 = new StatusCode("219");
	public static final StatusCode CODE_220 = new StatusCode("220");
	public static final StatusCode CODE_221 = new StatusCode("221");
	public static final StatusCode CODE_222 = new StatusCode("222");
	public static final StatusCode CODE_223 = new StatusCode("223");
	public static final StatusCode CODE_224 = new StatusCode("224");
	public static final StatusCode CODE_225 = new StatusCode("225");
	public static final StatusCode CODE_226 = new StatusCode("226");
	public static final StatusCode CODE_227 = new StatusCode("227");

	public static final StatusCode CODE_232 = new StatusCode("232");
	public static final StatusCode CODE_233 = new StatusCode("233");
	public static final StatusCode CODE_234 = new StatusCode("234");
	public static final StatusCode CODE_235 = new StatusCode("235");
	public static final StatusCode CODE_236 = new StatusCode("236");
	public static final StatusCode CODE_231 = new StatusCode("231");

	public static final StatusCode CODE_228 = new StatusCode("228");
	public static final StatusCode CODE_229 = new StatusCode("229");
	public static final StatusCode CODE_230 = new StatusCode("230");

	public static final StatusCode CODE_302= new StatusCode("302");
	public static final StatusCode CODE_303= new StatusCode("303");

	public static final StatusCode CODE_301= new StatusCode("301");
	public static final StatusCode CODE_304= new StatusCode("304");

	public static final StatusCode CODE_311= new StatusCode("311");
	public static final StatusCode CODE_312= new StatusCode("312");

	public static final StatusCode CODE_321= new StatusCode("321");
	public static final StatusCode CODE_322= new StatusCode("322");
	public static final StatusCode CODE_323= new StatusCode("323");

	public static final StatusCode CODE_308 = new StatusCode("308");
	public static final StatusCode CODE_305 = new StatusCode("305");
	public static final StatusCode CODE_307 = new StatusCode("307");
	public static final StatusCode CODE_306 = new StatusCode("306");

	public static final StatusCode CODE_401 = new StatusCode("401");
	public static final StatusCode CODE_402 = new StatusCode("402");
	public static final StatusCode CODE_403 = new StatusCode("403");
	public static final StatusCode CODE_404 = new StatusCode("404");
	public static final StatusCode CODE_405 = new StatusCode("405");
	public static final StatusCode CODE_406 = new StatusCode("406");
	public static final StatusCode CODE_407 = new StatusCode("407");
	public static final StatusCode CODE_415 = new StatusCode("415");
	public static final StatusCode CODE_419 = new StatusCode("419");
	public static final StatusCode CODE_420 = new StatusCode("420");


	public static final StatusCode CODE_408 = new StatusCode("408");
	public static final StatusCode CODE_409 = new StatusCode("409");
	public static final StatusCode CODE_410 = new StatusCode("410");
	public static final StatusCode CODE_411 = new StatusCode("411");
	public static final StatusCode CODE_412 = new StatusCode("412");
	public static final StatusCode CODE_413 = new StatusCode("413");
	public static final StatusCode CODE_414 = new StatusCode("414");
	public static final StatusCode CODE_416 = new StatusCode("416");
	public static final StatusCode CODE_417 = new StatusCode("417");
	public static final StatusCode CODE_418 = new StatusCode("418");
	public static final StatusCode CODE_421 = new StatusCode("421");
	public static final StatusCode CODE_422 = new StatusCode("422");
	public static final StatusCode CODE_430 = new StatusCode("430");
	public static final StatusCode CODE_431 = new StatusCode("431");



	public static final StatusCode CODE_501 = new StatusCode("501");
	public static final StatusCode CODE_502 = new StatusCode("502");
	public static final StatusCode CODE_503 = new StatusCode("503");
	public static final StatusCode CODE_504 = new StatusCode("504");
	public static final StatusCode CODE_505 = new StatusCode("505");
	public static final StatusCode CODE_506 = new StatusCode("506");
	public static final StatusCode CODE_507 = new StatusCode("507");
	public static final StatusCode CODE_508 = new StatusCode("508");
	public static final StatusCode CODE_509 = new StatusCode("509");
	public static final StatusCode CODE_510 = new StatusCode("510");


	public static final StatusCode CODE_521 = new StatusCode("521");
	public static final StatusCode CODE_523 = new StatusCode("523");
	public static final StatusCode CODE_525 = new StatusCode("525");
	public static final StatusCode CODE_527 = new StatusCode("527");


	public static final StatusCode CODE_511 = new StatusCode("511");
	public static final StatusCode CODE_512 = new StatusCode("512");
	public static final StatusCode CODE_513 = new StatusCode("513");
	public static final StatusCode CODE_514 = new StatusCode("514");
	public static final StatusCode CODE_515 = new StatusCode("515");
	public static final StatusCode CODE_516 = new StatusCode("516");
	public static final StatusCode CODE_517 = new StatusCode("517");
	public static final StatusCode CODE_518 = new StatusCode("518");
	public static final StatusCode CODE_519 = new StatusCode("519");
	public static final StatusCode CODE_520 = new StatusCode("520");
	public static final StatusCode CODE_522 = new StatusCode("522");
	public static final StatusCode CODE_524 = new StatusCode("524");
	public static final StatusCode CODE_526 = new StatusCode("526");
	public static final StatusCode CODE_528 = new StatusCode("528");
	public static final StatusCode CODE_529 = new StatusCode("529");


	public static final StatusCode CODE_540 = new StatusCode("540");
	public static final StatusCode CODE_550 = new StatusCode("550");

	public static final StatusCode CODE_541 = new StatusCode("541");
	public static final StatusCode CODE_542 = new StatusCode("542");

	/**
	 * All four of CODE_530 to CODE_533 are added to knownCodes by direct calls after the codeArray
	 * loop, not through codeArray itself.
	 */
	public static final StatusCode CODE_530 = new StatusCode("530");
	public static final StatusCode CODE_531 = new StatusCode("531");
	public static final StatusCode CODE_532 = new StatusCode("532");
	public static final StatusCode CODE_533 = new StatusCode("533");


	public static final StatusCode CODE_601 = new StatusCode("601");
	public static final StatusCode CODE_602 = new StatusCode("602");
	public static final StatusCode CODE_603 = new StatusCode("603");
	public static final StatusCode CODE_604 = new StatusCode("604");
	public static final StatusCode CODE_605 = new StatusCode("605");

	public static final StatusCode CODE_801 = new StatusCode("801");
	public static final StatusCode CODE_802 = new StatusCode("802");
	public static final StatusCode CODE_803 = new StatusCode("803");
	public static final StatusCode CODE_804 = new StatusCode("804");
	public static final StatusCode CODE_805 = new StatusCode("805");
	public static final StatusCode CODE_806 = new StatusCode("806");
	public static final StatusCode CODE_807 = new StatusCode("807");
	public static final StatusCode CODE_808 = new StatusCode("808");
	public static final StatusCode CODE_809 = new StatusCode("809");
	public static final StatusCode CODE_810 = new StatusCode("810");


	public static final StatusCode CODE_901 = new StatusCode("901");
	public static final StatusCode CODE_902 = new StatusCode("902");
	public static final StatusCode CODE_903 = new StatusCode("903");
	public static final StatusCode CODE_904 = new StatusCode("904");
	public static final StatusCode CODE_905 = new StatusCode("905");
	public static final StatusCode CODE_906 = new StatusCode("906");
	public static final StatusCode CODE_907 = new StatusCode("907");


	// registered in the instance list only, without a constant
	static {
		new StatusCode("1001");
	}
	/**
	 * The 1xxx constants, and the unnamed 1001 and 1005, each raise count() by one, but none of
	 * them is in knownCodes.
	 */
	public final static StatusCode CODE_1002 = new StatusCode("1002");
	public final static StatusCode CODE_1003 = new StatusCode("1003");
	public final static StatusCode CODE_1004 = new StatusCode("1004");
	static {
		new StatusCode("1005");
	}
	public final static StatusCode CODE_1006 = new StatusCode("1006");
	public final static StatusCode CODE_1010 = new StatusCode("1010");
	public final static StatusCode CODE_1011 = new StatusCode("1011");
	public final static StatusCode CODE_1012 = new StatusCode("1012");
	public final static StatusCode CODE_1021 = new StatusCode("1021");


	public final static StatusCode CODE_1022 = new StatusCode("1022");

	public final static StatusCode CODE_1200 = new StatusCode("1200");

	public final static StatusCode CODE_1201 = new StatusCode("1201");
	public final static StatusCode CODE_1202 = new StatusCode("1202");
	public final static StatusCode CODE_1203 = new StatusCode("1203");
	public final static StatusCode CODE_1204 = new StatusCode("1204");
	public final static StatusCode CODE_1205 = new StatusCode("1205");
	public final static StatusCode CODE_1206 = new StatusCode("1206");
	public final static StatusCode CODE_1207 = new StatusCode("1207");


	/**
	 * All five named 3xxx constants are in codeArray. The unnamed 3006 created below is counted
	 * but is absent from knownCodes as built here, so isKnown("3006") is false.
	 */
	public final static StatusCode CODE_3000 = new StatusCode("3000");
	public final static StatusCode CODE_3001 = new StatusCode("3001");
	public final static StatusCode CODE_3002 = new StatusCode("3002");
	public final static StatusCode CODE_3003 = new StatusCode("3003");
	public final static StatusCode CODE_3005 = new StatusCode("3005");
	static {
		new StatusCode("3006");
	}

	/**
	 * The only constant built with secret set to true, so "10111" is the one string for which
	 * isHidden returns true; it is also listed in codeArray and is therefore known.
	 */
	public final static StatusCode CODE_10111 = new StatusCode("10111", true);




	/**
	 * The sole basis of equals and hashCode; two objects with the same string behave as the same
	 * code.
	 */
	protected String code;

	/**
	 * Builds an ordinary, non-hidden code; every registration except CODE_10111 goes through here.
	 */
	private StatusCode(String code) {
		this(code, false);
	}

	/**
	 * Registers the new object in instances as part of construction. When secret is true it also
	 * records the string in hiddenCodes. Nothing here checks whether the code is already
	 * registered.
	 */
	private StatusCode(String code, boolean secret) {
		this.code = code;
		instances.add(this);
		if(secret){
			hiddenCodes.add(code);
		}
	}

	/**
	 * Size of instances, including the three codes created without constants; adding one more
	 * constant, even one with a code already used, raises it by one.
	 */
	public static int count(){
		return instances.size();
	}

	public String getCode() {
		return code;
	}

	@Override
	public boolean equals(Object object) {
		// Equality is by code string alone, so any two objects carrying "201" are equal; null or
		// an object of another type is never equal.
		if(object != null && object instanceof StatusCode){
			return this.code.equals(((StatusCode) object).code);
		}
		return false;
	}

	/**
	 * Matches equals, so codes with the same string land in the same bucket and StatusCode works
	 * as a key in hash sets and maps.
	 */
	@Override
	public int hashCode() {
		return code.hashCode();
	}

	/**
	 * Exact, case-sensitive string match against hiddenCodes; it does not consult instances or
	 * knownCodes.
	 */
	public static boolean isHidden(String code){
		return hiddenCodes.contains(code);
	}

	/**
	 * Must come after every constant it lists. Static fields initialize in textual order, so an
	 * earlier placement would fill the array with nulls, and the loop below would then throw on
	 * getCode().
	 */
	private static StatusCode [] codeArray = new StatusCode[]{
			CODE_214, CODE_217,CODE_212,CODE_213, CODE_201, CODE_204,
			CODE_10111,
			CODE_3000, CODE_3001,
			CODE_3002, CODE_3003,
			CODE_3005
	};
	/**
	 * Public and mutable, so other code can change it at run time; the static block below fills it
	 * once with 16 strings.
	 */
	public static Set<String> knownCodes = new HashSet<>();
	static {
		// Copies the strings rather than the objects, so isKnown compares raw codes and does not
		// depend on StatusCode.equals.
		for(StatusCode code : codeArray){
			knownCodes.add(code.getCode());
		}

		// These are added directly instead of through codeArray; both paths feed the same set, so
		// a new known code can be added in either place.
		knownCodes.add(CODE_532.getCode());
		knownCodes.add(CODE_533.getCode());

		knownCodes.add(CODE_530.getCode());
		knownCodes.add(CODE_531.getCode());
	}
	/**
	 * Checks whether the <code>code</code> is among the known status codes fixed in the list.
	 */
	public static boolean isKnown(String code){
		// Exact string lookup, e.g. isKnown("201") is true, while isKnown("202") and isKnown("
		// 201") are false.
		return knownCodes.contains(code);
	}
}
