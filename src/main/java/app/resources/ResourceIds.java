/*
 * Declares fixed integer data in a class with no methods: 288 int constants, RES_1 to RES_288,
 * each between 0 and 71, and 142 int arrays, RES_ARRAY_1 to RES_ARRAY_142. Nothing in the class
 * links a constant to an array or reads any field, so any link between them lives in the code that
 * uses these fields. Array values fall into two bands, 16842752 to 16844359 and 2130968582 to
 * 2130969847. Each non-empty array lists distinct values in strictly ascending order, so
 * lower-band values always come first. All fields are set once when the class initializes, and no
 * code here changes them afterward.
 */
package app.resources;

/**
 * Resource index constants and resource id arrays.
 */
public final class ResourceIds {
	/**
	 * Each of these is a compile-time constant, so javac copies its value into every class that
	 * reads it. After changing a number here, also recompile those classes, or they keep using the
	 * old value. The class is final and declares no constructor, so it gets the implicit public
	 * one, but an instance holds no state of its own.
	 */
	public static final int RES_1 = 14;
	public static final int RES_2 = 1;
	public static final int RES_3 = 11;
	public static final int RES_4 = 7;
	/**
	 * Values repeat across names: RES_4 and RES_5 both hold 7. A switch that uses both as case
	 * labels fails to compile as a duplicate label, and a value alone cannot show which name it
	 * came from.
	 */
	public static final int RES_5 = 7;
	/**
	 * RES_6 begins a run that rises by one every few names: RES_6 is 43, RES_12 is 44, RES_17 is
	 * 45 and RES_23 is 46. The run goes on up to RES_161 at 71. Moving or renumbering one member
	 * breaks that even spacing.
	 */
	public static final int RES_6 = 43;
	/**
	 * RES_7 begins a second interleaved run: RES_7 is 15, RES_13 is 16, RES_18 is 17, RES_24 is
	 * 18, and it keeps climbing to RES_156 at 41. One step is missing, because RES_138 is 37 and
	 * RES_143 jumps to 39.
	 */
	public static final int RES_7 = 15;
	public static final int RES_8 = 12;
	public static final int RES_9 = 8;
	/**
	 * Zero is one of the most repeated values; RES_10, RES_19, RES_30, RES_39 and many later names
	 * all hold 0. Code that treats 0 as "not set" cannot tell those names apart from an unset
	 * value.
	 */
	public static final int RES_10 = 0;
	public static final int RES_11 = 8;
	public static final int RES_12 = 44;
	public static final int RES_13 = 16;
	public static final int RES_14 = 13;
	public static final int RES_15 = 9;
	public static final int RES_16 = 9;
	public static final int RES_17 = 45;
	public static final int RES_18 = 17;
	public static final int RES_19 = 0;
	public static final int RES_20 = 14;
	public static final int RES_21 = 10;
	public static final int RES_22 = 10;
	public static final int RES_23 = 46;
	public static final int RES_24 = 18;
	public static final int RES_25 = 15;
	public static final int RES_26 = 12;
	public static final int RES_27 = 47;
	public static final int RES_28 = 19;
	public static final int RES_29 = 16;
	public static final int RES_30 = 0;
	public static final int RES_31 = 14;
	public static final int RES_32 = 48;
	public static final int RES_33 = 20;
	public static final int RES_34 = 19;
	public static final int RES_35 = 1;
	public static final int RES_36 = 49;
	public static final int RES_37 = 21;
	public static final int RES_38 = 20;
	public static final int RES_39 = 0;
	public static final int RES_40 = 2;
	public static final int RES_41 = 0;
	public static final int RES_42 = 50;
	public static final int RES_43 = 22;
	public static final int RES_44 = 0;
	public static final int RES_45 = 21;
	public static final int RES_46 = 1;
	public static final int RES_47 = 3;
	public static final int RES_48 = 51;
	public static final int RES_49 = 23;
	public static final int RES_50 = 1;
	public static final int RES_51 = 4;
	public static final int RES_52 = 0;
	public static final int RES_53 = 52;
	public static final int RES_54 = 0;
	public static final int RES_55 = 24;
	public static final int RES_56 = 2;
	public static final int RES_57 = 0;
	public static final int RES_58 = 0;
	public static final int RES_59 = 5;
	public static final int RES_60 = 1;
	public static final int RES_61 = 53;
	public static final int RES_62 = 1;
	public static final int RES_63 = 25;
	public static final int RES_64 = 1;
	public static final int RES_65 = 1;
	public static final int RES_66 = 6;
	public static final int RES_67 = 2;
	public static final int RES_68 = 54;
	public static final int RES_69 = 2;
	public static final int RES_70 = 26;
	public static final int RES_71 = 2;
	public static final int RES_72 = 7;
	public static final int RES_73 = 3;
	public static final int RES_74 = 55;
	public static final int RES_75 = 3;
	public static final int RES_76 = 27;
	public static final int RES_77 = 3;
	public static final int RES_78 = 8;
	public static final int RES_79 = 4;
	public static final int RES_80 = 56;
	public static final int RES_81 = 4;
	public static final int RES_82 = 28;
	public static final int RES_83 = 0;
	public static final int RES_84 = 9;
	public static final int RES_85 = 5;
	public static final int RES_86 = 57;
	public static final int RES_87 = 5;
	public static final int RES_88 = 29;
	public static final int RES_89 = 1;
	public static final int RES_90 = 1;
	public static final int RES_91 = 6;
	public static final int RES_92 = 58;
	public static final int RES_93 = 6;
	public static final int RES_94 = 30;
	public static final int RES_95 = 2;
	public static final int RES_96 = 2;
	public static final int RES_97 = 7;
	public static final int RES_98 = 59;
	public static final int RES_99 = 7;
	public static final int RES_100 = 31;
	public static final int RES_101 = 3;
	public static final int RES_102 = 2;
	public static final int RES_103 = 8;
	/**
	 * The run begun at RES_6 skips two values here: RES_98 holds 59, and the next member, RES_104,
	 * holds 62. No constant in the class holds 60 or 61.
	 */
	public static final int RES_104 = 62;
	public static final int RES_105 = 8;
	public static final int RES_106 = 32;
	public static final int RES_107 = 4;
	public static final int RES_108 = 0;
	public static final int RES_109 = 3;
	public static final int RES_110 = 9;
	public static final int RES_111 = 63;
	public static final int RES_112 = 9;
	public static final int RES_113 = 33;
	public static final int RES_114 = 6;
	public static final int RES_115 = 1;
	public static final int RES_116 = 4;
	public static final int RES_117 = 10;
	public static final int RES_118 = 64;
	public static final int RES_119 = 10;
	public static final int RES_120 = 34;
	public static final int RES_121 = 7;
	public static final int RES_122 = 2;
	public static final int RES_123 = 5;
	public static final int RES_124 = 11;
	public static final int RES_125 = 65;
	public static final int RES_126 = 11;
	public static final int RES_127 = 35;
	public static final int RES_128 = 8;
	public static final int RES_129 = 6;
	public static final int RES_130 = 12;
	public static final int RES_131 = 66;
	public static final int RES_132 = 12;
	public static final int RES_133 = 36;
	public static final int RES_134 = 9;
	public static final int RES_135 = 13;
	public static final int RES_136 = 67;
	public static final int RES_137 = 13;
	public static final int RES_138 = 37;
	public static final int RES_139 = 0;
	public static final int RES_140 = 14;
	public static final int RES_141 = 68;
	public static final int RES_142 = 14;
	public static final int RES_143 = 39;
	public static final int RES_144 = 0;
	public static final int RES_145 = 1;
	public static final int RES_146 = 15;
	public static final int RES_147 = 69;
	public static final int RES_148 = 15;
	public static final int RES_149 = 40;
	public static final int RES_150 = 1;
	public static final int RES_151 = 2;
	public static final int RES_152 = 0;
	public static final int RES_153 = 16;
	public static final int RES_154 = 70;
	public static final int RES_155 = 16;
	public static final int RES_156 = 41;
	public static final int RES_157 = 2;
	public static final int RES_158 = 3;
	public static final int RES_159 = 1;
	public static final int RES_160 = 17;
	/**
	 * 71 is the largest value among all 288 constants. Any array indexed by it needs at least 72
	 * slots, and RES_ARRAY_132 has exactly 72, so 71 is its last valid index.
	 */
	public static final int RES_161 = 71;
	public static final int RES_162 = 17;
	public static final int RES_163 = 3;
	public static final int RES_164 = 4;
	public static final int RES_165 = 2;
	public static final int RES_166 = 18;
	public static final int RES_167 = 18;
	public static final int RES_168 = 0;
	public static final int RES_169 = 4;
	public static final int RES_170 = 3;
	public static final int RES_171 = 19;
	public static final int RES_172 = 0;
	public static final int RES_173 = 19;
	public static final int RES_174 = 1;
	public static final int RES_175 = 5;
	public static final int RES_176 = 4;
	public static final int RES_177 = 20;
	public static final int RES_178 = 1;
	public static final int RES_179 = 20;
	public static final int RES_180 = 0;
	public static final int RES_181 = 2;
	public static final int RES_182 = 6;
	public static final int RES_183 = 5;
	public static final int RES_184 = 21;
	public static final int RES_185 = 2;
	public static final int RES_186 = 21;
	public static final int RES_187 = 1;
	public static final int RES_188 = 3;
	public static final int RES_189 = 7;
	public static final int RES_190 = 6;
	public static final int RES_191 = 22;
	public static final int RES_192 = 23;
	public static final int RES_193 = 8;
	public static final int RES_194 = 7;
	public static final int RES_195 = 23;
	public static final int RES_196 = 0;
	public static final int RES_197 = 9;
	public static final int RES_198 = 8;
	/**
	 * A third run starts near here, one step every four or five names: RES_199 is 24, RES_203 is
	 * 25, RES_207 is 26. It climbs to RES_288 at 42. That links to the run that starts at RES_6
	 * with 43, so together they cover 24 to 71, except 60 and 61.
	 */
	public static final int RES_199 = 24;
	public static final int RES_200 = 1;
	public static final int RES_201 = 0;
	public static final int RES_202 = 9;
	public static final int RES_203 = 25;
	public static final int RES_204 = 2;
	public static final int RES_205 = 1;
	public static final int RES_206 = 0;
	public static final int RES_207 = 26;
	public static final int RES_208 = 3;
	public static final int RES_209 = 2;
	public static final int RES_210 = 1;
	public static final int RES_211 = 27;
	public static final int RES_212 = 0;
	public static final int RES_213 = 3;
	public static final int RES_214 = 2;
	public static final int RES_215 = 28;
	public static final int RES_216 = 1;
	public static final int RES_217 = 4;
	public static final int RES_218 = 3;
	public static final int RES_219 = 29;
	public static final int RES_220 = 2;
	public static final int RES_221 = 0;
	public static final int RES_222 = 5;
	public static final int RES_223 = 4;
	public static final int RES_224 = 30;
	public static final int RES_225 = 3;
	public static final int RES_226 = 1;
	public static final int RES_227 = 5;
	public static final int RES_228 = 31;
	public static final int RES_229 = 4;
	public static final int RES_230 = 3;
	public static final int RES_231 = 0;
	public static final int RES_232 = 6;
	public static final int RES_233 = 32;
	public static final int RES_234 = 5;
	public static final int RES_235 = 4;
	public static final int RES_236 = 1;
	public static final int RES_237 = 7;
	public static final int RES_238 = 33;
	public static final int RES_239 = 6;
	public static final int RES_240 = 5;
	public static final int RES_241 = 2;
	public static final int RES_242 = 11;
	public static final int RES_243 = 34;
	public static final int RES_244 = 7;
	public static final int RES_245 = 6;
	public static final int RES_246 = 3;
	public static final int RES_247 = 12;
	public static final int RES_248 = 35;
	public static final int RES_249 = 8;
	public static final int RES_250 = 7;
	public static final int RES_251 = 4;
	public static final int RES_252 = 0;
	public static final int RES_253 = 36;
	public static final int RES_254 = 8;
	public static final int RES_255 = 5;
	public static final int RES_256 = 0;
	public static final int RES_257 = 1;
	public static final int RES_258 = 37;
	public static final int RES_259 = 9;
	public static final int RES_260 = 6;
	public static final int RES_261 = 1;
	public static final int RES_262 = 0;
	public static final int RES_263 = 2;
	public static final int RES_264 = 38;
	public static final int RES_265 = 0;
	public static final int RES_266 = 10;
	public static final int RES_267 = 7;
	public static final int RES_268 = 2;
	public static final int RES_269 = 3;
	public static final int RES_270 = 39;
	public static final int RES_271 = 1;
	public static final int RES_272 = 11;
	public static final int RES_273 = 8;
	public static final int RES_274 = 3;
	public static final int RES_275 = 4;
	public static final int RES_276 = 40;
	public static final int RES_277 = 2;
	public static final int RES_278 = 12;
	public static final int RES_279 = 9;
	public static final int RES_280 = 4;
	public static final int RES_281 = 5;
	public static final int RES_282 = 41;
	public static final int RES_283 = 13;
	public static final int RES_284 = 0;
	public static final int RES_285 = 10;
	public static final int RES_286 = 6;
	public static final int RES_287 = 6;
	/**
	 * Last constant and end of the 24-to-42 run: RES_282 holds 41 and RES_288 holds 42.
	 */
	public static final int RES_288 = 42;

	/**
	 * Holds 29 entries, so valid indexes are 0 to 28. Every value is in the upper band. final
	 * binds the name to one array object for the life of the class. The element slots can still be
	 * assigned, and every reader shares that one object.
	 */
	public static final int[] RES_ARRAY_1 = {
		2130968648,
		2130968655,
		2130968656,
		2130968910,
		2130968911,
		2130968912,
		2130968913,
		2130968914,
		2130968915,
		2130968954,
		2130968973,
		2130968974,
		2130969007,
		2130969131,
		2130969139,
		2130969145,
		2130969146,
		2130969150,
		2130969169,
		2130969192,
		2130969315,
		2130969443,
		2130969493,
		2130969500,
		2130969501,
		2130969622,
		2130969626,
		2130969763,
		2130969777
	};
	/**
	 * Single-entry arrays like this have only index 0, so index 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] RES_ARRAY_2 = {
		16842931
	};
	/**
	 * Its one value, 16843071, also appears in RES_ARRAY_27, 38, 39, 41, 132 and 135. A change to
	 * it here does not carry over to those arrays.
	 */
	public static final int[] RES_ARRAY_3 = {
		16843071
	};
	/**
	 * Empty: its length is 0, a loop over it runs zero times, and reading index 0 throws
	 * ArrayIndexOutOfBoundsException. RES_ARRAY_14 is also empty but is a separate object, so the
	 * two compare unequal with == and equal with Arrays.equals.
	 */
	public static final int[] RES_ARRAY_4 = {

	};
	/**
	 * Of its six values, five also occur in RES_ARRAY_1: 2130968648, 2130968655, 2130969131,
	 * 2130969626 and 2130969777. Only 2130968822 is new. The two arrays are independent copies, so
	 * editing one leaves the other as it was.
	 */
	public static final int[] RES_ARRAY_5 = {
		2130968648,
		2130968655,
		2130968822,
		2130969131,
		2130969626,
		2130969777
	};
	public static final int[] RES_ARRAY_6 = {
		2130969034,
		2130969175
	};
	/**
	 * Shows the band order in a mixed array: the single lower-band value, 16842994, sits at index
	 * 0 ahead of the seven upper-band values. Strict ascending order forces that placement.
	 */
	public static final int[] RES_ARRAY_7 = {
		16842994,
		2130968731,
		2130968734,
		2130969304,
		2130969305,
		2130969439,
		2130969566,
		2130969574
	};
	/**
	 * Its six values, from 16843036 to 16843533, match RES_ARRAY_123 entry for entry. The two are
	 * still distinct objects, so == between them is false and Arrays.equals is true.
	 */
	public static final int[] RES_ARRAY_8 = {
		16843036,
		16843156,
		16843157,
		16843158,
		16843532,
		16843533
	};
	/**
	 * The value 16843161 occurs here at index 1. It is also at index 0 of both RES_ARRAY_10 and
	 * RES_ARRAY_124, so its position differs between arrays.
	 */
	public static final int[] RES_ARRAY_9 = {
		16842960,
		16843161
	};
	public static final int[] RES_ARRAY_10 = {
		16843161,
		16843849,
		16843850,
		16843851
	};
	/**
	 * Has nine entries: three lower-band values at indexes 0 to 2, then six upper-band values at
	 * indexes 3 to 8.
	 */
	public static final int[] RES_ARRAY_11 = {
		16842964,
		16843919,
		16844096,
		2130969007,
		2130969035,
		2130969293,
		2130969294,
		2130969295,
		2130969612
	};
	/**
	 * The four upper-band values are not consecutive: 2130969605 to 2130969607 are skipped between
	 * index 1 and index 2. An index here therefore does not equal a fixed offset from the first
	 * value.
	 */
	public static final int[] RES_ARRAY_12 = {
		2130969603,
		2130969604,
		2130969608,
		2130969609
	};
	public static final int[] RES_ARRAY_13 = {
		2130969289,
		2130969290,
		2130969291
	};
	/**
	 * Second empty array in the class, with length 0. It shares nothing with RES_ARRAY_4 except
	 * contents.
	 */
	public static final int[] RES_ARRAY_14 = {

	};
	/**
	 * Has one lower-band value at index 0, then three upper-band values. RES_ARRAY_16 below has
	 * the same shape, so index 0 is the only lower-band slot in each.
	 */
	public static final int[] RES_ARRAY_15 = {
		16843033,
		2130969592,
		2130969760,
		2130969761
	};
	public static final int[] RES_ARRAY_16 = {
		16843074,
		2130969754,
		2130969755,
		2130969756
	};
	/**
	 * All seven values are in the lower band. 16843117 to 16843120 form four consecutive values at
	 * indexes 1 to 4.
	 */
	public static final int[] RES_ARRAY_17 = {
		16842804,
		16843117,
		16843118,
		16843119,
		16843120,
		16843666,
		16843667
	};
	/**
	 * Has 22 entries. Index 0 holds the only lower-band value, 16842804, which also opens
	 * RES_ARRAY_29, 113, 114 and 133.
	 */
	public static final int[] RES_ARRAY_18 = {
		16842804,
		2130968642,
		2130968643,
		2130968644,
		2130968645,
		2130968646,
		2130968986,
		2130968987,
		2130968988,
		2130968989,
		2130968991,
		2130968992,
		2130968993,
		2130968994,
		2130969011,
		2130969067,
		2130969103,
		2130969112,
		2130969218,
		2130969297,
		2130969669,
		2130969728
	};
	/**
	 * Holds 127 entries, the largest array in the class, so valid indexes are 0 to 126. Two
	 * lower-band values come first, then 125 upper-band ones. Inserting a value in the middle
	 * shifts the index of every later entry by one.
	 */
	public static final int[] RES_ARRAY_19 = {
		16842839,
		16842926,
		2130968582,
		2130968583,
		2130968584,
		2130968585,
		2130968586,
		2130968587,
		2130968588,
		2130968589,
		2130968590,
		2130968591,
		2130968592,
		2130968593,
		2130968594,
		2130968596,
		2130968597,
		2130968598,
		2130968599,
		2130968600,
		2130968601,
		2130968602,
		2130968603,
		2130968604,
		2130968605,
		2130968606,
		2130968607,
		2130968608,
		2130968609,
		2130968610,
		2130968611,
		2130968612,
		2130968613,
		2130968614,
		2130968618,
		2130968620,
		2130968621,
		2130968622,
		2130968623,
		2130968640,
		2130968704,
		2130968723,
		2130968724,
		2130968725,
		2130968726,
		2130968727,
		2130968736,
		2130968737,
		2130968769,
		2130968780,
		2130968835,
		2130968836,
		2130968837,
		2130968839,
		2130968840,
		2130968841,
		2130968843,
		2130968869,
		2130968871,
		2130968893,
		2130968925,
		2130968970,
		2130968971,
		2130968972,
		2130968976,
		2130968981,
		2130968998,
		2130968999,
		2130969004,
		2130969005,
		2130969006,
		2130969145,
		2130969163,
		2130969300,
		2130969301,
		2130969302,
		2130969303,
		2130969306,
		2130969307,
		2130969308,
		2130969309,
		2130969310,
		2130969311,
		2130969312,
		2130969313,
		2130969314,
		2130969470,
		2130969471,
		2130969472,
		2130969492,
		2130969494,
		2130969508,
		2130969510,
		2130969511,
		2130969512,
		2130969538,
		2130969540,
		2130969541,
		2130969542,
		2130969584,
		2130969585,
		2130969634,
		2130969692,
		2130969694,
		2130969695,
		2130969696,
		2130969698,
		2130969699,
		2130969700,
		2130969701,
		2130969713,
		2130969717,
		2130969780,
		2130969781,
		2130969783,
		2130969784,
		2130969820,
		2130969835,
		2130969836,
		2130969837,
		2130969838,
		2130969839,
		2130969840,
		2130969841,
		2130969842,
		2130969843,
		2130969844
	};
	/**
	 * All 22 values are in the upper band. Indexes 1 to 14 hold 2130968659 to 2130968673, with
	 * 2130968664 absent, so index 1 plus an offset stops matching the value after index 4.
	 */
	public static final int[] RES_ARRAY_20 = {
		2130968649,
		2130968659,
		2130968660,
		2130968661,
		2130968662,
		2130968663,
		2130968665,
		2130968666,
		2130968667,
		2130968668,
		2130968669,
		2130968670,
		2130968671,
		2130968672,
		2130968673,
		2130969147,
		2130969148,
		2130969371,
		2130969449,
		2130969451,
		2130969818,
		2130969819
	};
	/**
	 * Has nine entries: one lower-band value at index 0, then eight upper-band values in ascending
	 * order.
	 */
	public static final int[] RES_ARRAY_21 = {
		16843065,
		2130969136,
		2130969170,
		2130969383,
		2130969559,
		2130969561,
		2130969792,
		2130969795,
		2130969800
	};
	/**
	 * Holds 17 entries. Indexes 3 to 9 hold seven consecutive values, 2130969053 to 2130969059.
	 */
	public static final int[] RES_ARRAY_22 = {
		2130968619,
		2130968657,
		2130969007,
		2130969053,
		2130969054,
		2130969055,
		2130969056,
		2130969057,
		2130969058,
		2130969059,
		2130969140,
		2130969379,
		2130969442,
		2130969463,
		2130969465,
		2130969466,
		2130969523
	};
	public static final int[] RES_ARRAY_23 = {
		16843072,
		2130968900,
		2130969186
	};
	/**
	 * Holds 24 entries. Its indexes 14 to 20 hold the same seven values as RES_ARRAY_60, in the
	 * same order, but the copies are separate, so edits to one do not reach the other.
	 */
	public static final int[] RES_ARRAY_24 = {
		16843039,
		16843040,
		16843840,
		2130968657,
		2130968680,
		2130968681,
		2130968682,
		2130968683,
		2130968684,
		2130968686,
		2130968687,
		2130968688,
		2130968689,
		2130969119,
		2130969320,
		2130969321,
		2130969322,
		2130969463,
		2130969465,
		2130969466,
		2130969469,
		2130969546,
		2130969554,
		2130969558
	};
	/**
	 * Single entry, so only index 0 is valid.
	 */
	public static final int[] RES_ARRAY_25 = {
		2130968624
	};
	public static final int[] RES_ARRAY_26 = {
		2130969507,
		2130969557
	};
	/**
	 * Has 13 entries. The two lower-band values at indexes 0 and 1, 16843071 and 16843072, also
	 * sit side by side in RES_ARRAY_38, 39 and 41.
	 */
	public static final int[] RES_ARRAY_27 = {
		16843071,
		16843072,
		2130968744,
		2130968745,
		2130968746,
		2130968748,
		2130968749,
		2130968750,
		2130968916,
		2130968917,
		2130968919,
		2130968920,
		2130968922
	};
	/**
	 * Has four entries, one lower-band value followed by three consecutive upper-band values,
	 * 2130968766 to 2130968768.
	 */
	public static final int[] RES_ARRAY_28 = {
		16843016,
		2130968766,
		2130968767,
		2130968768
	};
	/**
	 * Holds 42 entries: 7 lower-band values at indexes 0 to 6, then 35 upper-band values at
	 * indexes 7 to 41.
	 */
	public static final int[] RES_ARRAY_29 = {
		16842804,
		16842901,
		16842904,
		16842923,
		16843039,
		16843087,
		16843237,
		2130968772,
		2130968773,
		2130968777,
		2130968778,
		2130968781,
		2130968782,
		2130968783,
		2130968785,
		2130968786,
		2130968787,
		2130968788,
		2130968789,
		2130968790,
		2130968791,
		2130968796,
		2130968797,
		2130968798,
		2130968800,
		2130968815,
		2130968816,
		2130968817,
		2130968818,
		2130968819,
		2130968820,
		2130968821,
		2130969023,
		2130969137,
		2130969151,
		2130969155,
		2130969525,
		2130969546,
		2130969554,
		2130969563,
		2130969718,
		2130969733
	};
	/**
	 * All seven values are in the upper band. Indexes 1 to 3 are consecutive, 2130968792 to
	 * 2130968794, and the rest are spread out.
	 */
	public static final int[] RES_ARRAY_30 = {
		2130968771,
		2130968792,
		2130968793,
		2130968794,
		2130969543,
		2130969575,
		2130969576
	};
	public static final int[] RES_ARRAY_31 = {
		2130969171,
		2130969173,
		2130969174
	};
	public static final int[] RES_ARRAY_32 = {
		2130968811,
		2130968814
	};
	public static final int[] RES_ARRAY_33 = {
		2130968812,
		2130969351,
		2130969544
	};
	/**
	 * Holds 24 upper-band entries. Indexes 4 to 11 run consecutively from 2130969037 to
	 * 2130969044.
	 */
	public static final int[] RES_ARRAY_34 = {
		2130968826,
		2130968827,
		2130968828,
		2130968923,
		2130969037,
		2130969038,
		2130969039,
		2130969040,
		2130969041,
		2130969042,
		2130969043,
		2130969044,
		2130969052,
		2130969114,
		2130969374,
		2130969532,
		2130969534,
		2130969613,
		2130969763,
		2130969765,
		2130969766,
		2130969773,
		2130969776,
		2130969779
	};
	public static final int[] RES_ARRAY_35 = {
		2130969227,
		2130969228
	};
	/**
	 * Three lower-band values, then two upper-band values, for a length of 5.
	 */
	public static final int[] RES_ARRAY_36 = {
		16843173,
		16843551,
		16844359,
		2130968625,
		2130969214
	};
	public static final int[] RES_ARRAY_37 = {
		16843015,
		2130968728,
		2130968738,
		2130968739
	};
	/**
	 * Holds 124 entries, valid indexes 0 to 123. It shares most values with RES_ARRAY_39, 41 and
	 * 66, but each is its own array, so an edit must be repeated in each one that should change.
	 */
	public static final int[] RES_ARRAY_38 = {
		16842948,
		16842960,
		16842972,
		16842996,
		16842997,
		16842999,
		16843000,
		16843001,
		16843002,
		16843039,
		16843040,
		16843071,
		16843072,
		16843551,
		16843552,
		16843553,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843701,
		16843702,
		16843770,
		16843840,
		2130968628,
		2130968631,
		2130968675,
		2130968676,
		2130968677,
		2130968765,
		2130968905,
		2130968906,
		2130968985,
		2130969083,
		2130969084,
		2130969085,
		2130969086,
		2130969087,
		2130969088,
		2130969089,
		2130969090,
		2130969091,
		2130969092,
		2130969093,
		2130969094,
		2130969095,
		2130969097,
		2130969098,
		2130969099,
		2130969100,
		2130969101,
		2130969127,
		2130969229,
		2130969230,
		2130969231,
		2130969232,
		2130969233,
		2130969234,
		2130969235,
		2130969236,
		2130969237,
		2130969238,
		2130969239,
		2130969240,
		2130969241,
		2130969242,
		2130969243,
		2130969244,
		2130969245,
		2130969246,
		2130969247,
		2130969248,
		2130969249,
		2130969250,
		2130969251,
		2130969252,
		2130969253,
		2130969254,
		2130969255,
		2130969256,
		2130969257,
		2130969258,
		2130969259,
		2130969260,
		2130969261,
		2130969262,
		2130969263,
		2130969264,
		2130969265,
		2130969266,
		2130969267,
		2130969268,
		2130969269,
		2130969270,
		2130969271,
		2130969272,
		2130969273,
		2130969274,
		2130969276,
		2130969277,
		2130969278,
		2130969279,
		2130969280,
		2130969281,
		2130969282,
		2130969283,
		2130969284,
		2130969287,
		2130969292,
		2130969433,
		2130969434,
		2130969478,
		2130969485,
		2130969490,
		2130969502,
		2130969503,
		2130969504,
		2130969803,
		2130969805,
		2130969807,
		2130969825
	};
	/**
	 * Holds 115 entries. Compared with RES_ARRAY_38, it adds values such as 16842965 to 16842969
	 * and 2130969288, and it leaves out others, such as 16843551 to 16843560. Equal indexes in the
	 * two arrays therefore hold different values.
	 */
	public static final int[] RES_ARRAY_39 = {
		16842948,
		16842965,
		16842966,
		16842967,
		16842968,
		16842969,
		16842972,
		16842996,
		16842997,
		16842998,
		16842999,
		16843000,
		16843001,
		16843002,
		16843039,
		16843040,
		16843071,
		16843072,
		16843699,
		16843700,
		16843701,
		16843702,
		16843840,
		16844091,
		16844092,
		2130968675,
		2130968676,
		2130968677,
		2130968765,
		2130968804,
		2130968805,
		2130968806,
		2130968807,
		2130968808,
		2130968902,
		2130968905,
		2130968906,
		2130969083,
		2130969084,
		2130969085,
		2130969086,
		2130969087,
		2130969088,
		2130969089,
		2130969090,
		2130969091,
		2130969092,
		2130969093,
		2130969094,
		2130969095,
		2130969097,
		2130969098,
		2130969099,
		2130969100,
		2130969101,
		2130969127,
		2130969221,
		2130969229,
		2130969230,
		2130969231,
		2130969232,
		2130969233,
		2130969234,
		2130969235,
		2130969236,
		2130969237,
		2130969238,
		2130969239,
		2130969240,
		2130969241,
		2130969242,
		2130969243,
		2130969244,
		2130969245,
		2130969246,
		2130969247,
		2130969248,
		2130969249,
		2130969250,
		2130969251,
		2130969252,
		2130969253,
		2130969254,
		2130969255,
		2130969256,
		2130969257,
		2130969258,
		2130969259,
		2130969260,
		2130969261,
		2130969262,
		2130969263,
		2130969264,
		2130969265,
		2130969266,
		2130969267,
		2130969268,
		2130969269,
		2130969270,
		2130969271,
		2130969272,
		2130969273,
		2130969274,
		2130969276,
		2130969277,
		2130969278,
		2130969279,
		2130969280,
		2130969281,
		2130969282,
		2130969283,
		2130969284,
		2130969287,
		2130969288,
		2130969292
	};
	/**
	 * Two upper-band values, so indexes 0 and 1 only.
	 */
	public static final int[] RES_ARRAY_40 = {
		2130968908,
		2130969489
	};
	/**
	 * Holds 122 entries. It contains 16843189 and 16843190, which RES_ARRAY_38 lacks. Because of
	 * that, every later entry sits two indexes further along than in that array.
	 */
	public static final int[] RES_ARRAY_41 = {
		16842948,
		16842960,
		16842972,
		16842996,
		16842997,
		16842999,
		16843000,
		16843001,
		16843002,
		16843039,
		16843040,
		16843071,
		16843072,
		16843189,
		16843190,
		16843551,
		16843552,
		16843553,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843701,
		16843702,
		16843770,
		16843840,
		2130968628,
		2130968631,
		2130968675,
		2130968676,
		2130968677,
		2130968765,
		2130968901,
		2130968905,
		2130968906,
		2130968969,
		2130968985,
		2130969083,
		2130969084,
		2130969085,
		2130969086,
		2130969087,
		2130969088,
		2130969089,
		2130969090,
		2130969091,
		2130969092,
		2130969093,
		2130969094,
		2130969095,
		2130969097,
		2130969098,
		2130969099,
		2130969100,
		2130969101,
		2130969127,
		2130969229,
		2130969230,
		2130969231,
		2130969232,
		2130969233,
		2130969234,
		2130969235,
		2130969236,
		2130969237,
		2130969238,
		2130969239,
		2130969240,
		2130969241,
		2130969242,
		2130969243,
		2130969244,
		2130969245,
		2130969246,
		2130969248,
		2130969249,
		2130969250,
		2130969251,
		2130969252,
		2130969253,
		2130969254,
		2130969255,
		2130969256,
		2130969257,
		2130969258,
		2130969259,
		2130969260,
		2130969261,
		2130969262,
		2130969263,
		2130969264,
		2130969265,
		2130969266,
		2130969267,
		2130969268,
		2130969269,
		2130969271,
		2130969272,
		2130969273,
		2130969274,
		2130969276,
		2130969277,
		2130969278,
		2130969279,
		2130969280,
		2130969281,
		2130969282,
		2130969283,
		2130969284,
		2130969287,
		2130969292,
		2130969433,
		2130969434,
		2130969478,
		2130969485,
		2130969490,
		2130969504,
		2130969805,
		2130969807
	};
	/**
	 * Two entries; length 2.
	 */
	public static final int[] RES_ARRAY_42 = {
		2130969213,
		2130969611
	};
	/**
	 * Seven entries: 16842931 at index 0, the same lone value held by RES_ARRAY_2, then six
	 * upper-band values.
	 */
	public static final int[] RES_ARRAY_43 = {
		16842931,
		2130969224,
		2130969225,
		2130969226,
		2130969275,
		2130969285,
		2130969286
	};
	/**
	 * Has 11 upper-band entries. Indexes 1 to 6 are consecutive, 2130968948 to 2130968953.
	 * 2130968954 is skipped before 2130968955 at index 7.
	 */
	public static final int[] RES_ARRAY_44 = {
		2130968638,
		2130968948,
		2130968949,
		2130968950,
		2130968951,
		2130968952,
		2130968953,
		2130968955,
		2130968956,
		2130968957,
		2130969381
	};
	public static final int[] RES_ARRAY_45 = {
		2130968636,
		2130968637,
		2130968674,
		2130968834,
		2130968990,
		2130969118,
		2130969583,
		2130969739
	};
	/**
	 * Its only value, 2130969007, is also in RES_ARRAY_1, 11, 22, 47, 49, 74, 99, 101, 113 and
	 * 120, at a different index in many of them.
	 */
	public static final int[] RES_ARRAY_46 = {
		2130969007
	};
	public static final int[] RES_ARRAY_47 = {
		2130968825,
		2130969007,
		2130969045,
		2130969046,
		2130969137,
		2130969563,
		2130969567
	};
	/**
	 * Holds 2130968678 and 2130968679. RES_ARRAY_50 repeats the first of these on its own.
	 */
	public static final int[] RES_ARRAY_48 = {
		2130968678,
		2130968679
	};
	/**
	 * Holds 17 entries: one lower-band value at index 0, then sixteen upper-band values.
	 */
	public static final int[] RES_ARRAY_49 = {
		16842766,
		2130968657,
		2130968658,
		2130968703,
		2130969007,
		2130969023,
		2130969060,
		2130969061,
		2130969137,
		2130969149,
		2130969373,
		2130969499,
		2130969525,
		2130969546,
		2130969554,
		2130969563,
		2130969814
	};
	public static final int[] RES_ARRAY_50 = {
		2130968678
	};
	public static final int[] RES_ARRAY_51 = {
		2130969203,
		2130969298
	};
	/**
	 * Seven consecutive values, 2130969104 to 2130969110, so entry i equals 2130969104 + i for i
	 * from 0 to 6.
	 */
	public static final int[] RES_ARRAY_52 = {
		2130969104,
		2130969105,
		2130969106,
		2130969107,
		2130969108,
		2130969109,
		2130969110
	};
	/**
	 * Has ten entries, five lower-band then five upper-band. Indexes 6 and 7 hold 2130969111 and
	 * 2130969112, and 2130969112 also appears in RES_ARRAY_18 and RES_ARRAY_130.
	 */
	public static final int[] RES_ARRAY_53 = {
		16844082,
		16844083,
		16844095,
		16844143,
		16844144,
		2130969102,
		2130969111,
		2130969112,
		2130969113,
		2130969812
	};
	public static final int[] RES_ARRAY_54 = {
		16843017,
		16843264,
		2130969116
	};
	/**
	 * Holds three lower-band values. RES_ARRAY_56 below keeps the first and last of them but drops
	 * 16842960, so 16842961 is at index 2 here and at index 1 there.
	 */
	public static final int[] RES_ARRAY_55 = {
		16842755,
		16842960,
		16842961
	};
	public static final int[] RES_ARRAY_56 = {
		16842755,
		16842961
	};
	/**
	 * All twelve entries are in the lower band, in three groups: 16843165 to 16843172 with two
	 * gaps, then 16843265 and 16843275, then 16844048 to 16844051.
	 */
	public static final int[] RES_ARRAY_57 = {
		16843165,
		16843166,
		16843169,
		16843170,
		16843171,
		16843172,
		16843265,
		16843275,
		16844048,
		16844049,
		16844050,
		16844051
	};
	public static final int[] RES_ARRAY_58 = {
		16843173,
		16844052
	};
	/**
	 * Holds 14 upper-band entries; indexes 6 to 9 run consecutively from 2130969164 to 2130969167.
	 */
	public static final int[] RES_ARRAY_59 = {
		2130968627,
		2130968699,
		2130968722,
		2130968924,
		2130968945,
		2130969164,
		2130969165,
		2130969166,
		2130969167,
		2130969461,
		2130969527,
		2130969528,
		2130969529,
		2130969827
	};
	/**
	 * These seven values equal indexes 14 to 20 of RES_ARRAY_24, so index i here matches index i +
	 * 14 there.
	 */
	public static final int[] RES_ARRAY_60 = {
		2130969320,
		2130969321,
		2130969322,
		2130969463,
		2130969465,
		2130969466,
		2130969469
	};
	/**
	 * Holds 19 entries: twelve lower-band, then seven upper-band. Indexes 0 to 9 run consecutively
	 * from 16843551 to 16843560.
	 */
	public static final int[] RES_ARRAY_61 = {
		16843551,
		16843552,
		16843553,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843770,
		16843840,
		2130968947,
		2130969117,
		2130969433,
		2130969435,
		2130969803,
		2130969805,
		2130969807
	};
	/**
	 * Has 21 entries. Its first 16 entries equal those of RES_ARRAY_64. The arrays differ only in
	 * the last five: here they run 2130969829 to 2130969833, there 2130969828 to 2130969832.
	 */
	public static final int[] RES_ARRAY_62 = {
		16843551,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843770,
		16843840,
		2130968947,
		2130969117,
		2130969433,
		2130969435,
		2130969805,
		2130969807,
		2130969829,
		2130969830,
		2130969831,
		2130969832,
		2130969833
	};
	/**
	 * Holds twelve upper-band values; indexes 6 to 9 are consecutive, 2130969480 to 2130969483.
	 */
	public static final int[] RES_ARRAY_63 = {
		2130968947,
		2130968985,
		2130969117,
		2130969211,
		2130969435,
		2130969478,
		2130969480,
		2130969481,
		2130969482,
		2130969483,
		2130969577,
		2130969805
	};
	/**
	 * Has 21 entries. It shares its first 16 with RES_ARRAY_62, and its tail starts one lower, at
	 * 2130969828, so index 16 holds a different value in each array.
	 */
	public static final int[] RES_ARRAY_64 = {
		16843551,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843770,
		16843840,
		2130968947,
		2130969117,
		2130969433,
		2130969435,
		2130969805,
		2130969807,
		2130969828,
		2130969829,
		2130969830,
		2130969831,
		2130969832
	};
	/**
	 * Thirteen upper-band entries. They end with two runs of three, 2130969809 to 2130969811 and
	 * 2130969822 to 2130969824.
	 */
	public static final int[] RES_ARRAY_65 = {
		2130969117,
		2130969435,
		2130969436,
		2130969437,
		2130969452,
		2130969454,
		2130969455,
		2130969809,
		2130969810,
		2130969811,
		2130969822,
		2130969823,
		2130969824
	};
	/**
	 * Holds 76 entries: nine lower-band, then 67 upper-band. 2130969263 is absent between
	 * 2130969262 and 2130969264, so it is not present anywhere in this array.
	 */
	public static final int[] RES_ARRAY_66 = {
		16842948,
		16842996,
		16842997,
		16842999,
		16843000,
		16843001,
		16843002,
		16843701,
		16843702,
		2130968675,
		2130968676,
		2130968677,
		2130968765,
		2130968905,
		2130968906,
		2130969127,
		2130969229,
		2130969230,
		2130969231,
		2130969232,
		2130969233,
		2130969234,
		2130969235,
		2130969236,
		2130969237,
		2130969238,
		2130969239,
		2130969240,
		2130969241,
		2130969242,
		2130969243,
		2130969244,
		2130969245,
		2130969246,
		2130969247,
		2130969248,
		2130969249,
		2130969250,
		2130969251,
		2130969252,
		2130969253,
		2130969254,
		2130969255,
		2130969256,
		2130969257,
		2130969258,
		2130969259,
		2130969260,
		2130969261,
		2130969262,
		2130969264,
		2130969265,
		2130969266,
		2130969267,
		2130969268,
		2130969269,
		2130969270,
		2130969271,
		2130969272,
		2130969273,
		2130969274,
		2130969276,
		2130969277,
		2130969278,
		2130969279,
		2130969280,
		2130969281,
		2130969282,
		2130969283,
		2130969284,
		2130969287,
		2130969292,
		2130969372,
		2130969376,
		2130969382,
		2130969386
	};
	/**
	 * Nine entries, five lower-band then four upper-band. Indexes 2 to 4 are consecutive, 16843046
	 * to 16843048.
	 */
	public static final int[] RES_ARRAY_67 = {
		16842927,
		16842948,
		16843046,
		16843047,
		16843048,
		2130968974,
		2130968979,
		2130969377,
		2130969562
	};
	/**
	 * All four values are in the lower band; length 4.
	 */
	public static final int[] RES_ARRAY_68 = {
		16842931,
		16842996,
		16842997,
		16843137
	};
	public static final int[] RES_ARRAY_69 = {
		2130969168,
		2130969172
	};
	public static final int[] RES_ARRAY_70 = {
		16843436,
		16843437
	};
	public static final int[] RES_ARRAY_71 = {
		2130968650,
		2130968651,
		2130968652,
		2130968653
	};
	/**
	 * Six consecutive upper-band values, so entry i equals 2130969323 + i.
	 */
	public static final int[] RES_ARRAY_72 = {
		2130969323,
		2130969324,
		2130969325,
		2130969326,
		2130969327,
		2130969328
	};
	public static final int[] RES_ARRAY_73 = {
		16843296,
		16843916,
		2130969570,
		2130969571,
		2130969572,
		2130969573
	};
	/**
	 * Holds 22 entries: six lower-band values, then sixteen upper-band values starting at index 6.
	 */
	public static final int[] RES_ARRAY_74 = {
		16842964,
		16843191,
		16843192,
		16843193,
		16843194,
		16843237,
		2130968657,
		2130968658,
		2130968933,
		2130969007,
		2130969150,
		2130969152,
		2130969153,
		2130969154,
		2130969156,
		2130969157,
		2130969525,
		2130969546,
		2130969554,
		2130969614,
		2130969615,
		2130969778
	};
	public static final int[] RES_ARRAY_75 = {
		16842766,
		2130968770,
		2130969543,
		2130969576
	};
	/**
	 * Has ten entries: one lower-band value, then nine upper-band values. The last three,
	 * 2130969845 to 2130969847, include the largest value in any array.
	 */
	public static final int[] RES_ARRAY_76 = {
		16843277,
		2130968958,
		2130968959,
		2130968960,
		2130968961,
		2130969448,
		2130969509,
		2130969845,
		2130969846,
		2130969847
	};
	/**
	 * Has ten entries: four consecutive lower-band values, 16843191 to 16843194, then six
	 * upper-band values.
	 */
	public static final int[] RES_ARRAY_77 = {
		16843191,
		16843192,
		16843193,
		16843194,
		2130969184,
		2130969196,
		2130969197,
		2130969204,
		2130969205,
		2130969209
	};
	public static final int[] RES_ARRAY_78 = {
		16843237,
		2130968747,
		2130968772,
		2130968774,
		2130968775,
		2130968776,
		2130968777,
		2130969525,
		2130969546,
		2130969554,
		2130969605,
		2130969614,
		2130969615
	};
	/**
	 * Eleven entries. It ends with 2130969816, the same lone value that makes up RES_ARRAY_127.
	 */
	public static final int[] RES_ARRAY_79 = {
		16843015,
		2130968728,
		2130968730,
		2130968732,
		2130968733,
		2130968738,
		2130968764,
		2130968779,
		2130969024,
		2130969031,
		2130969816
	};
	public static final int[] RES_ARRAY_80 = {
		2130969606,
		2130969607
	};
	public static final int[] RES_ARRAY_81 = {
		2130968975,
		2130968977,
		2130968978,
		2130968980,
		2130969219
	};
	public static final int[] RES_ARRAY_82 = {
		2130968738,
		2130969816
	};
	/**
	 * Holds 2130969546 and 2130969554, a pair that also appears together in RES_ARRAY_24, 29, 49,
	 * 74, 78, 101, 116, 117, 120 and 132.
	 */
	public static final int[] RES_ARRAY_83 = {
		2130969546,
		2130969554
	};
	public static final int[] RES_ARRAY_84 = {
		2130969742,
		2130969743,
		2130969744,
		2130969796,
		2130969797,
		2130969798
	};
	/**
	 * Differs from RES_ARRAY_86 only at index 0, which holds 16843958 here and 16842804 there.
	 * Indexes 1 and 2 match.
	 */
	public static final int[] RES_ARRAY_85 = {
		16843958,
		16844159,
		2130969297
	};
	public static final int[] RES_ARRAY_86 = {
		16842804,
		16844159,
		2130969297
	};
	public static final int[] RES_ARRAY_87 = {
		2130968813,
		2130969212
	};
	public static final int[] RES_ARRAY_88 = {
		2130969316,
		2130969318,
		2130969442,
		2130969623,
		2130969764
	};
	public static final int[] RES_ARRAY_89 = {
		16842766,
		16842960,
		16843156,
		16843230,
		16843231,
		16843232
	};
	/**
	 * Holds 23 entries: 13 lower-band values at indexes 0 to 12, then ten upper-band values.
	 */
	public static final int[] RES_ARRAY_90 = {
		16842754,
		16842766,
		16842960,
		16843014,
		16843156,
		16843230,
		16843231,
		16843233,
		16843234,
		16843235,
		16843236,
		16843237,
		16843375,
		2130968595,
		2130968615,
		2130968617,
		2130968626,
		2130968909,
		2130969156,
		2130969157,
		2130969450,
		2130969560,
		2130969786
	};
	/**
	 * Nine entries. Indexes 1 to 6 are six consecutive lower-band values, 16843052 to 16843057.
	 */
	public static final int[] RES_ARRAY_91 = {
		16842926,
		16843052,
		16843053,
		16843054,
		16843055,
		16843056,
		16843057,
		2130969498,
		2130969616
	};
	public static final int[] RES_ARRAY_92 = {
		2130969387,
		2130969388,
		2130969389,
		2130969390,
		2130969391,
		2130969392
	};
	/**
	 * Ten upper-band values. 2130969502 to 2130969504 sit consecutively at indexes 6 to 8.
	 */
	public static final int[] RES_ARRAY_93 = {
		2130968628,
		2130968631,
		2130968985,
		2130969432,
		2130969434,
		2130969478,
		2130969502,
		2130969503,
		2130969504,
		2130969805
	};
	public static final int[] RES_ARRAY_94 = {
		2130969453,
		2130969456
	};
	public static final int[] RES_ARRAY_95 = {
		2130968634,
		2130968946,
		2130969221,
		2130969393,
		2130969433,
		2130969564
	};
	public static final int[] RES_ARRAY_96 = {
		2130968962,
		2130969222
	};
	public static final int[] RES_ARRAY_97 = {
		2130969666,
		2130969667,
		2130969668
	};
	/**
	 * Five entries: three lower-band, then two upper-band.
	 */
	public static final int[] RES_ARRAY_98 = {
		16843093,
		16843097,
		16843173,
		2130969319,
		2130969546
	};
	public static final int[] RES_ARRAY_99 = {
		2130968657,
		2130969007,
		2130969182,
		2130969183,
		2130969188,
		2130969189,
		2130969193,
		2130969194,
		2130969195,
		2130969207,
		2130969208,
		2130969209,
		2130969217,
		2130969378
	};
	public static final int[] RES_ARRAY_100 = {
		2130969130,
		2130969191,
		2130969380,
		2130969463,
		2130969469
	};
	/**
	 * Holds 35 entries: four lower-band, then 31 upper-band. Indexes 17 to 23 run consecutively
	 * from 2130969196 to 2130969202.
	 */
	public static final int[] RES_ARRAY_101 = {
		16842931,
		16842964,
		16842973,
		16843039,
		2130968706,
		2130968977,
		2130968978,
		2130968996,
		2130969007,
		2130969130,
		2130969183,
		2130969185,
		2130969187,
		2130969188,
		2130969189,
		2130969190,
		2130969195,
		2130969196,
		2130969197,
		2130969198,
		2130969199,
		2130969200,
		2130969201,
		2130969202,
		2130969206,
		2130969209,
		2130969210,
		2130969378,
		2130969546,
		2130969554,
		2130969617,
		2130969618,
		2130969619,
		2130969620,
		2130969787
	};
	public static final int[] RES_ARRAY_102 = {
		2130968810,
		2130969665
	};
	/**
	 * Holds 19 upper-band entries. The run 2130969587 to 2130969591 fills indexes 11 to 15.
	 */
	public static final int[] RES_ARRAY_103 = {
		2130968639,
		2130968982,
		2130968983,
		2130968984,
		2130969296,
		2130969368,
		2130969375,
		2130969438,
		2130969446,
		2130969458,
		2130969526,
		2130969587,
		2130969588,
		2130969589,
		2130969590,
		2130969591,
		2130969788,
		2130969789,
		2130969790
	};
	public static final int[] RES_ARRAY_104 = {
		16843126,
		16843465,
		2130969460
	};
	public static final int[] RES_ARRAY_105 = {
		2130969602
	};
	public static final int[] RES_ARRAY_106 = {
		16842972,
		16843551,
		2130969263,
		2130969433,
		2130969825
	};
	public static final int[] RES_ARRAY_107 = {
		2130969351
	};
	public static final int[] RES_ARRAY_108 = {
		2130969384,
		2130969817
	};
	public static final int[] RES_ARRAY_109 = {
		2130969462,
		2130969468
	};
	/**
	 * Twelve entries. Indexes 3 to 7 are five consecutive upper-band values, 2130969062 to
	 * 2130969066.
	 */
	public static final int[] RES_ARRAY_110 = {
		16842948,
		16842987,
		16842993,
		2130969062,
		2130969063,
		2130969064,
		2130969065,
		2130969066,
		2130969223,
		2130969524,
		2130969582,
		2130969593
	};
	public static final int[] RES_ARRAY_111 = {
		2130969176
	};
	public static final int[] RES_ARRAY_112 = {
		2130968685
	};
	public static final int[] RES_ARRAY_113 = {
		16842804,
		16843087,
		16843088,
		2130968963,
		2130968965,
		2130969007,
		2130969115,
		2130969138,
		2130969442,
		2130969614,
		2130969615,
		2130969762
	};
	/**
	 * Holds 27 entries: seven lower-band, then 20 upper-band starting at index 7.
	 */
	public static final int[] RES_ARRAY_114 = {
		16842804,
		16842970,
		16843039,
		16843087,
		16843088,
		16843296,
		16843364,
		2130968629,
		2130968630,
		2130968641,
		2130968815,
		2130968899,
		2130968964,
		2130969120,
		2130969130,
		2130969138,
		2130969158,
		2130969220,
		2130969505,
		2130969506,
		2130969535,
		2130969536,
		2130969537,
		2130969621,
		2130969630,
		2130969815,
		2130969826
	};
	/**
	 * Ten upper-band values from 2130968928 to 2130968938. 2130968933 is skipped, so after index 4
	 * the index no longer equals value minus 2130968928.
	 */
	public static final int[] RES_ARRAY_115 = {
		2130968928,
		2130968929,
		2130968930,
		2130968931,
		2130968932,
		2130968934,
		2130968935,
		2130968936,
		2130968937,
		2130968938
	};
	public static final int[] RES_ARRAY_116 = {
		2130968916,
		2130968917,
		2130968918,
		2130968919,
		2130968920,
		2130968921,
		2130968922,
		2130969546,
		2130969554,
		2130969614,
		2130969615
	};
	public static final int[] RES_ARRAY_117 = {
		16843039,
		16843040,
		16843840,
		2130968657,
		2130968680,
		2130968927,
		2130969546,
		2130969554
	};
	/**
	 * Holds 25 entries: five lower-band values, then twenty upper-band values.
	 */
	public static final int[] RES_ARRAY_118 = {
		16842766,
		16842788,
		16843078,
		16843486,
		16843487,
		2130969128,
		2130969129,
		2130969215,
		2130969216,
		2130969385,
		2130969740,
		2130969741,
		2130969745,
		2130969746,
		2130969747,
		2130969751,
		2130969752,
		2130969753,
		2130969757,
		2130969758,
		2130969759,
		2130969792,
		2130969793,
		2130969794,
		2130969799
	};
	public static final int[] RES_ARRAY_119 = {
		2130969579,
		2130969580,
		2130969581
	};
	public static final int[] RES_ARRAY_120 = {
		16843039,
		2130968616,
		2130968632,
		2130968654,
		2130968657,
		2130968658,
		2130969007,
		2130969369,
		2130969546,
		2130969554
	};
	public static final int[] RES_ARRAY_121 = {
		16842930,
		16843126,
		16843131,
		16843362,
		2130969493
	};
	public static final int[] RES_ARRAY_122 = {
		16842960,
		2130968907
	};
	/**
	 * Same six values, in the same order, as RES_ARRAY_8. It is a separate object, though, so a
	 * write to either array leaves the other unchanged.
	 */
	public static final int[] RES_ARRAY_123 = {
		16843036,
		16843156,
		16843157,
		16843158,
		16843532,
		16843533
	};
	public static final int[] RES_ARRAY_124 = {
		16843161
	};
	public static final int[] RES_ARRAY_125 = {
		2130968966
	};
	public static final int[] RES_ARRAY_126 = {
		16843044,
		16843045,
		16843074,
		2130969565,
		2130969586,
		2130969632,
		2130969633,
		2130969635,
		2130969748,
		2130969749,
		2130969750,
		2130969791,
		2130969801,
		2130969802
	};
	/**
	 * Its only value, 2130969816, is also the last entry of RES_ARRAY_79 and RES_ARRAY_82.
	 */
	public static final int[] RES_ARRAY_127 = {
		2130969816
	};
	public static final int[] RES_ARRAY_128 = {
		16842754,
		16842994,
		16843087
	};
	/**
	 * Holds 27 upper-band entries. 2130969658 and 2130969661 are absent, so from index 22 on an
	 * entry no longer equals 2130969636 plus its index.
	 */
	public static final int[] RES_ARRAY_129 = {
		2130969636,
		2130969637,
		2130969638,
		2130969639,
		2130969640,
		2130969641,
		2130969642,
		2130969643,
		2130969644,
		2130969645,
		2130969646,
		2130969647,
		2130969648,
		2130969649,
		2130969650,
		2130969651,
		2130969652,
		2130969653,
		2130969654,
		2130969655,
		2130969656,
		2130969657,
		2130969659,
		2130969660,
		2130969662,
		2130969663,
		2130969664
	};
	/**
	 * Sixteen entries: twelve lower-band values, then four upper-band values starting at index 12.
	 */
	public static final int[] RES_ARRAY_130 = {
		16842901,
		16842902,
		16842903,
		16842904,
		16842906,
		16842907,
		16843105,
		16843106,
		16843107,
		16843108,
		16843692,
		16844165,
		2130969103,
		2130969112,
		2130969669,
		2130969728
	};
	public static final int[] RES_ARRAY_131 = {
		2130969723
	};
	/**
	 * Holds 72 entries, valid indexes 0 to 71. Its last index equals 71, the largest value any
	 * RES_ constant holds.
	 */
	public static final int[] RES_ARRAY_132 = {
		16842766,
		16842906,
		16843039,
		16843071,
		16843088,
		16843095,
		16843098,
		2130968711,
		2130968712,
		2130968713,
		2130968714,
		2130968715,
		2130968716,
		2130968717,
		2130968718,
		2130968719,
		2130968720,
		2130968721,
		2130968939,
		2130968940,
		2130968941,
		2130968942,
		2130968943,
		2130968944,
		2130969013,
		2130969014,
		2130969015,
		2130969016,
		2130969017,
		2130969018,
		2130969019,
		2130969020,
		2130969025,
		2130969026,
		2130969027,
		2130969028,
		2130969029,
		2130969030,
		2130969032,
		2130969033,
		2130969036,
		2130969132,
		2130969133,
		2130969134,
		2130969135,
		2130969141,
		2130969142,
		2130969143,
		2130969144,
		2130969473,
		2130969474,
		2130969475,
		2130969476,
		2130969477,
		2130969486,
		2130969487,
		2130969488,
		2130969495,
		2130969496,
		2130969497,
		2130969546,
		2130969554,
		2130969595,
		2130969596,
		2130969597,
		2130969598,
		2130969599,
		2130969600,
		2130969601,
		2130969627,
		2130969628,
		2130969629
	};
	public static final int[] RES_ARRAY_133 = {
		16842804,
		2130969021,
		2130969022
	};
	/**
	 * Holds 30 entries. Indexes 5 to 10 run consecutively from 2130968910 to 2130968915, the same
	 * six values that sit at indexes 3 to 8 of RES_ARRAY_1.
	 */
	public static final int[] RES_ARRAY_134 = {
		16842927,
		16843072,
		2130968729,
		2130968823,
		2130968824,
		2130968910,
		2130968911,
		2130968912,
		2130968913,
		2130968914,
		2130968915,
		2130969315,
		2130969317,
		2130969370,
		2130969378,
		2130969440,
		2130969441,
		2130969493,
		2130969622,
		2130969624,
		2130969625,
		2130969763,
		2130969767,
		2130969768,
		2130969769,
		2130969770,
		2130969771,
		2130969772,
		2130969774,
		2130969775
	};
	public static final int[] RES_ARRAY_135 = {
		16842804,
		16842904,
		16842965,
		16842998,
		16843071,
		16843072,
		16843087,
		2130968657
	};
	public static final int[] RES_ARRAY_136 = {
		16843552,
		16843553,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843770,
		16843840,
		2130969803
	};
	/**
	 * Eleven entries: one lower-band value at index 0, then ten upper-band values.
	 */
	public static final int[] RES_ARRAY_137 = {
		16842960,
		2130968647,
		2130968903,
		2130968904,
		2130969002,
		2130969222,
		2130969430,
		2130969478,
		2130969594,
		2130969804,
		2130969806
	};
	public static final int[] RES_ARRAY_138 = {
		2130968907,
		2130969519,
		2130969520,
		2130969521,
		2130969522
	};
	/**
	 * Five entries. Index 0 holds 16842752, the smallest value in any array here.
	 */
	public static final int[] RES_ARRAY_139 = {
		16842752,
		16842970,
		2130969464,
		2130969467,
		2130969738
	};
	public static final int[] RES_ARRAY_140 = {
		16842964,
		2130968657,
		2130968658
	};
	/**
	 * Its only value, 16842948, is at index 0 of RES_ARRAY_38, 39, 41, 66 and 110.
	 */
	public static final int[] RES_ARRAY_141 = {
		16842948
	};
	/**
	 * Last array, with three lower-band values; 16842994 and 16842995 are consecutive at indexes 1
	 * and 2.
	 */
	public static final int[] RES_ARRAY_142 = {
		16842960,
		16842994,
		16842995
	};

}
