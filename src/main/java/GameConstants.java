/**
 * Groups named compile-time constants, mostly bytes with some short, int and long values, plus one
 * content-type string and two arrays. As interface fields they are all implicitly public, static
 * and final, so an implementing class can use them unqualified. Several names hold the same value
 * under suffixes such as _2 or _3; these are separate constants, and changing one leaves its twins
 * as they are. The scalar and string constants are inlined into the classes that use them at
 * compile time, so after changing one, those classes must be recompiled to see the new value.
 */
public interface GameConstants {
    byte VALUE_0 = 0;
    byte VALUE_4 = 4;
    byte VALUE_11 = 11;
    byte VALUE_121 = 121;
    byte VALUE_0_2 = 0;
    byte VALUE_8 = 8;
    byte VALUE_4_2 = 4;
    byte VALUE_7 = 7;
    byte VALUE_122 = 122;
    byte VALUE_5 = 5;
    byte VALUE_20 = 20;
    byte VALUE_8_2 = 8;
    byte VALUE_34 = 34;
    long VALUE_100 = 100L;
    byte VALUE_5_2 = 5;
    byte VALUE_75 = 75;
    byte VALUE_48 = 48;
    byte VALUE_35 = 35;
    byte VALUE_0_3 = 0;
    byte VALUE_32 = 32;
    int VALUE_5_3 = 5;
    byte VALUE_0_4 = 0;
    byte VALUE_20_2 = 20;
    byte VALUE_4_3 = 4;
    byte VALUE_21 = 21;
    short VALUE_1 = 1;
    byte VALUE_8_3 = 8;
    byte VALUE_18 = 18;
    /**
     * SoundPlayer passes this same string as a literal to Manager.createPlayer, so editing this
     * constant does not change that call.
     */
    String WAV_CONTENT_TYPE = "audio/x-wav";
    byte VALUE_MINUS_6 = -6;
    byte VALUE_11_2 = 11;
    byte VALUE_2 = 2;
    byte VALUE_36 = 36;
    byte VALUE_18_2 = 18;
    byte VALUE_30 = 30;
    byte VALUE_2_2 = 2;
    short VALUE_38 = 38;
    byte VALUE_10 = 10;
    byte VALUE_5_4 = 5;
    byte VALUE_4_4 = 4;
    byte VALUE_38_2 = 38;
    byte VALUE_8_4 = 8;
    byte VALUE_20_3 = 20;
    byte VALUE_124 = 124;
    byte VALUE_25 = 25;
    byte VALUE_12 = 12;
    long VALUE_2000 = 2000L;
    byte VALUE_MINUS_3 = -3;
    byte VALUE_25_2 = 25;
    byte VALUE_117 = 117;
    byte VALUE_5_5 = 5;
    long VALUE_83 = 83L;
    int VALUE_1000 = 1000;
    byte VALUE_0_5 = 0;
    int VALUE_500 = 500;
    byte VALUE_42 = 42;
    byte VALUE_10_2 = 10;
    byte VALUE_4_5 = 4;
    int VALUE_MINUS_7 = -7;
    byte VALUE_4_6 = 4;
    byte VALUE_4_7 = 4;
    byte VALUE_10_3 = 10;
    short VALUE_75_2 = 75;
    byte VALUE_126 = 126;
    byte VALUE_20_4 = 20;
    byte VALUE_9 = 9;
    int VALUE_156 = 156;
    byte VALUE_1_2 = 1;
    byte VALUE_9_2 = 9;
    byte VALUE_4_8 = 4;
    byte VALUE_3 = 3;
    byte VALUE_12_2 = 12;
    int VALUE_MINUS_6_2 = -6;
    byte VALUE_7_2 = 7;
    byte VALUE_25_3 = 25;
    byte VALUE_1_3 = 1;
    byte VALUE_40 = 40;
    int VALUE_MINUS_8 = -8;
    byte VALUE_5_6 = 5;
    byte VALUE_16 = 16;
    byte VALUE_16_2 = 16;
    byte VALUE_18_3 = 18;
    byte VALUE_17 = 17;
    byte VALUE_8_5 = 8;
    byte VALUE_2_3 = 2;
    byte VALUE_1_4 = 1;
    int VALUE_MINUS_4 = -4;
    byte VALUE_1_5 = 1;
    byte VALUE_3_2 = 3;
    byte VALUE_16_3 = 16;
    byte VALUE_14 = 14;
    byte VALUE_0_6 = 0;
    /**
     * This is the largest value a byte can hold; a larger literal in a byte constant would not
     * compile.
     */
    byte VALUE_127 = 127;
    byte VALUE_19 = 19;
    int VALUE_10_4 = 10;
    byte VALUE_2_4 = 2;
    byte VALUE_32_2 = 32;
    byte VALUE_16_4 = 16;
    byte VALUE_3_3 = 3;
    byte VALUE_3_4 = 3;
    byte VALUE_4_9 = 4;
    byte VALUE_1_6 = 1;
    byte VALUE_33 = 33;
    byte VALUE_MINUS_5 = -5;
    byte VALUE_19_2 = 19;
    byte VALUE_37 = 37;
    byte VALUE_0_7 = 0;
    byte VALUE_2_5 = 2;
    byte VALUE_31 = 31;
    byte VALUE_1_7 = 1;
    byte VALUE_7_3 = 7;
    byte VALUE_2_6 = 2;
    byte VALUE_3_5 = 3;
    byte VALUE_13 = 13;
    byte VALUE_43 = 43;
    int VALUE_200 = 200;
    byte VALUE_29 = 29;
    byte VALUE_28 = 28;
    byte VALUE_2_7 = 2;
    byte VALUE_27 = 27;
    int VALUE_100_2 = 100;
    byte VALUE_15 = 15;
    byte VALUE_26 = 26;
    byte VALUE_25_4 = 25;
    byte VALUE_16_5 = 16;
    byte VALUE_1_8 = 1;
    int VALUE_3000 = 3000;
    byte VALUE_1_9 = 1;
    byte VALUE_125 = 125;
    byte VALUE_3_6 = 3;
    byte VALUE_2_8 = 2;
    byte VALUE_6 = 6;
    byte VALUE_0_8 = 0;
    byte VALUE_11_3 = 11;
    long VALUE_4000 = 4000L;
    byte VALUE_6_2 = 6;
    byte VALUE_37_2 = 37;
    byte VALUE_2_9 = 2;
    byte VALUE_6_3 = 6;
    byte VALUE_2_10 = 2;
    byte VALUE_24 = 24;
    int VALUE_5_7 = 5;
    byte VALUE_13_2 = 13;
    byte VALUE_1_10 = 1;
    byte VALUE_0_9 = 0;
    byte VALUE_5_8 = 5;
    byte VALUE_10_5 = 10;
    byte VALUE_1_11 = 1;
    byte VALUE_30_2 = 30;
    byte VALUE_4_10 = 4;
    byte VALUE_MINUS_4_2 = -4;
    byte VALUE_1_12 = 1;
    byte VALUE_5_9 = 5;
    byte VALUE_3_7 = 3;
    byte VALUE_5_10 = 5;
    byte VALUE_14_2 = 14;
    int VALUE_160 = 160;
    byte VALUE_7_4 = 7;
    byte VALUE_2_11 = 2;
    long VALUE_2000_2 = 2000L;
    byte VALUE_38_3 = 38;
    long VALUE_3000_2 = 3000L;
    byte VALUE_5_11 = 5;
    byte VALUE_7_5 = 7;
    byte VALUE_16_6 = 16;
    byte VALUE_15_2 = 15;
    byte VALUE_76 = 76;
    byte VALUE_14_3 = 14;
    byte VALUE_13_3 = 13;
    byte VALUE_4_11 = 4;
    byte VALUE_1_13 = 1;
    byte VALUE_10_6 = 10;
    byte VALUE_23 = 23;
    byte VALUE_22 = 22;
    int VALUE_3_8 = 3;
    byte VALUE_2_12 = 2;
    byte VALUE_6_4 = 6;
    byte VALUE_12_3 = 12;
    byte VALUE_17_2 = 17;
    byte VALUE_2_13 = 2;
    byte VALUE_4_12 = 4;
    byte VALUE_18_4 = 18;
    byte VALUE_34_2 = 34;
    byte VALUE_32_3 = 32;
    byte VALUE_41 = 41;
    /**
     * Declared int because the value exceeds the range of short.
     */
    int VALUE_15030825 = 15030825;
    byte VALUE_MINUS_2 = -2;
    byte VALUE_50 = 50;
    byte VALUE_0_10 = 0;
    byte VALUE_6_5 = 6;
    byte VALUE_0_11 = 0;
    int VALUE_MINUS_3_2 = -3;
    byte VALUE_8_6 = 8;
    byte VALUE_13_4 = 13;
    byte VALUE_3_9 = 3;
    byte VALUE_9_3 = 9;
    byte VALUE_3_10 = 3;
    byte VALUE_96 = 96;
    byte VALUE_0_12 = 0;
    byte VALUE_23_2 = 23;
    byte VALUE_8_7 = 8;
    byte VALUE_4_13 = 4;
    byte VALUE_4_14 = 4;
    byte VALUE_12_4 = 12;
    byte VALUE_3_11 = 3;
    byte VALUE_16_7 = 16;
    byte VALUE_MINUS_1 = -1;
    byte VALUE_30_3 = 30;
    int VALUE_5666970 = 5666970;
    int VALUE_10_7 = 10;
    byte VALUE_5_12 = 5;
    byte VALUE_0_13 = 0;
    byte VALUE_123 = 123;
    byte VALUE_0_14 = 0;
    byte VALUE_25_5 = 25;
    byte VALUE_39 = 39;
    byte VALUE_30_4 = 30;
    byte VALUE_10_8 = 10;
    int VALUE_2_14 = 2;
    int VALUE_60 = 60;
    byte VALUE_33_2 = 33;
    byte VALUE_4_15 = 4;
    byte VALUE_2_15 = 2;
    byte VALUE_2_16 = 2;
    /**
     * final fixes only the array reference; any code can still overwrite its elements, and the
     * change is then seen by every class that reads this field.
     */
    byte[] halfSizes = {2, 6, 8, 10};
    /**
     * Same as halfSizes: the elements stay writable, and these arrays are not inlined the way the
     * scalar constants are.
     */
    long[] VALUES_1200_1000_800 = {1200L, 1000L, 800L};
}
