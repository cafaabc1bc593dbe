/*
 * Holds a fixed table of integer constants with no methods and no instance state. It has many
 * named scalar values, all between 0 and 74, and a set of int arrays whose entries fall in two
 * bands: one a little over 16.8 million and one a little over 2.13 billion. Nothing here computes;
 * other code reads the values through the class name. The scalars are compile-time constants that
 * the compiler copies into each reader, while each array is a single object built when the class
 * is initialized and shared by every reader. Values repeat freely, both across scalar names and
 * across arrays.
 */
package app.resources.ids;

/**
 * The class is declared abstract but has no abstract members, so `new ResourceIds()` is rejected
 * while a subclass could still be written. Every member is static, so callers reach each value
 * through the class name, for example ResourceIds.attrIdA, without an instance. The order of
 * declarations in the source has no effect at runtime.
 */
public abstract class ResourceIds {
    /**
     * Each scalar here is a static final int with a literal initializer, which makes it a constant
     * variable in Java. Any class that reads one gets the number copied into its own compiled
     * code. If 6 is changed here, callers already compiled keep using 6 until they are recompiled.
     * Because they are constants, these fields may serve as switch case labels.
     */
    public static final int attrIdA = 6;
    public static final int attrIdA0 = 32;
    public static final int attrIdA2 = 22;
    /**
     * attrIdA3 holds 6, the same as attrIdA, attrIdZ0, attrIdLowerA0 and several others. An int
     * comparison cannot tell these names apart. Two of them used as case labels in one switch are
     * duplicate labels, which is a compile error.
     */
    public static final int attrIdA3 = 6;
    public static final int attrIdA4 = 1;
    public static final int attrIdA5 = 15;
    public static final int attrIdA6 = 69;
    public static final int attrIdB = 7;
    public static final int attrIdB0 = 33;
    /**
     * Zero is shared by many names in this table, such as attrIdD2, attrIdG1, attrIdH3 and
     * attrIdT. An int field that was never assigned also reads as 0, so it compares equal to every
     * one of them.
     */
    public static final int attrIdB1 = 0;
    public static final int attrIdB2 = 23;
    public static final int attrIdB3 = 7;
    public static final int attrIdB4 = 2;
    public static final int attrIdB5 = 16;
    public static final int attrIdB6 = 70;
    public static final int attrIdC = 8;
    public static final int attrIdC0 = 34;
    public static final int attrIdC1 = 1;
    public static final int attrIdC3 = 8;
    public static final int attrIdC4 = 3;
    public static final int attrIdC5 = 17;
    public static final int attrIdC6 = 71;
    public static final int attrIdD = 9;
    public static final int attrIdD0 = 35;
    public static final int attrIdD2 = 0;
    public static final int attrIdD3 = 9;
    public static final int attrIdD4 = 4;
    public static final int attrIdD5 = 18;
    public static final int attrIdD6 = 72;
    public static final int attrIdE = 10;
    public static final int attrIdE0 = 36;
    public static final int attrIdE2 = 1;
    public static final int attrIdE3 = 10;
    public static final int attrIdE4 = 5;
    public static final int attrIdE5 = 19;
    public static final int attrIdE6 = 73;
    public static final int attrIdF = 11;
    public static final int attrIdF0 = 37;
    public static final int attrIdF2 = 2;
    public static final int attrIdF4 = 6;
    public static final int attrIdF5 = 20;
    public static final int attrIdF6 = 74;
    public static final int attrIdG = 12;
    public static final int attrIdG0 = 39;
    public static final int attrIdG1 = 0;
    public static final int attrIdG2 = 3;
    public static final int attrIdG4 = 7;
    public static final int attrIdG5 = 21;
    public static final int attrIdH = 13;
    public static final int attrIdH0 = 40;
    public static final int attrIdH1 = 1;
    public static final int attrIdH2 = 4;
    public static final int attrIdH3 = 0;
    public static final int attrIdH4 = 8;
    public static final int attrIdH5 = 22;
    /**
     * attrIdH6, attrIdI6 and attrIdJ6 count 0, 1, 2 and stand apart from the long run of ...6
     * values that begins at attrIdLowerA6 further down.
     */
    public static final int attrIdH6 = 0;
    public static final int attrIdI = 14;
    public static final int attrIdI0 = 41;
    public static final int attrIdI2 = 5;
    public static final int attrIdI3 = 1;
    public static final int attrIdI4 = 9;
    public static final int attrIdI5 = 23;
    public static final int attrIdI6 = 1;
    public static final int attrIdJ = 15;
    public static final int attrIdJ3 = 2;
    public static final int attrIdJ5 = 24;
    public static final int attrIdJ6 = 2;
    public static final int attrIdK = 16;
    public static final int attrIdK1 = 0;
    public static final int attrIdK2 = 0;
    public static final int attrIdK3 = 3;
    public static final int attrIdK5 = 25;
    public static final int attrIdL = 17;
    public static final int attrIdL2 = 2;
    public static final int attrIdL4 = 2;
    public static final int attrIdL5 = 26;
    public static final int attrIdM = 18;
    public static final int attrIdM0 = 0;
    public static final int attrIdM2 = 4;
    public static final int attrIdM3 = 0;
    public static final int attrIdM4 = 3;
    public static final int attrIdM5 = 27;
    public static final int attrIdN = 19;
    public static final int attrIdN0 = 1;
    public static final int attrIdN2 = 7;
    public static final int attrIdN3 = 1;
    public static final int attrIdN4 = 4;
    public static final int attrIdN5 = 28;
    public static final int attrIdO = 20;
    public static final int attrIdO1 = 0;
    public static final int attrIdO4 = 5;
    public static final int attrIdO5 = 29;
    public static final int attrIdP = 21;
    public static final int attrIdP0 = 0;
    public static final int attrIdP1 = 1;
    public static final int attrIdP2 = 1;
    public static final int attrIdP3 = 0;
    public static final int attrIdP4 = 6;
    public static final int attrIdP5 = 30;
    public static final int attrIdQ = 22;
    public static final int attrIdQ0 = 1;
    public static final int attrIdQ1 = 2;
    public static final int attrIdQ2 = 2;
    public static final int attrIdQ3 = 1;
    public static final int attrIdQ5 = 31;
    /**
     * The letter-only uppercase names rise by one from attrIdA = 6 to attrIdQ = 22, then this one
     * jumps to 24. No letter-only name in this table holds 23.
     */
    public static final int attrIdR = 24;
    public static final int attrIdR0 = 2;
    public static final int attrIdR2 = 3;
    public static final int attrIdR5 = 32;
    public static final int attrIdS2 = 4;
    public static final int attrIdS3 = 0;
    public static final int attrIdS5 = 33;
    /**
     * A second, separate run of letter-only uppercase names starts here. From attrIdT to attrIdZ
     * the values are 0, 0, 1, 3, 4, 5: attrIdT and attrIdV share 0, and 2 is absent.
     */
    public static final int attrIdT = 0;
    public static final int attrIdT0 = 0;
    public static final int attrIdT2 = 5;
    public static final int attrIdT3 = 1;
    /**
     * The ...4 names from attrIdT4 to attrIdZ4 count 0 to 6. attrIdA4 through attrIdI4 count 1 to
     * 9, so the two runs overlap on 1 through 6, for example attrIdU4 = attrIdA4 = 1.
     */
    public static final int attrIdT4 = 0;
    public static final int attrIdT5 = 34;
    public static final int attrIdU0 = 1;
    public static final int attrIdU2 = 7;
    public static final int attrIdU4 = 1;
    public static final int attrIdU5 = 35;
    public static final int attrIdV = 0;
    public static final int attrIdV0 = 2;
    public static final int attrIdV2 = 8;
    public static final int attrIdV4 = 2;
    public static final int attrIdV5 = 36;
    public static final int attrIdW = 1;
    public static final int attrIdW0 = 3;
    public static final int attrIdW2 = 9;
    public static final int attrIdW3 = 0;
    public static final int attrIdW4 = 3;
    public static final int attrIdW5 = 37;
    public static final int attrIdX = 3;
    public static final int attrIdX0 = 4;
    public static final int attrIdX1 = 0;
    public static final int attrIdX2 = 10;
    public static final int attrIdX3 = 1;
    public static final int attrIdX4 = 4;
    public static final int attrIdX5 = 38;
    public static final int attrIdY = 4;
    public static final int attrIdY0 = 5;
    public static final int attrIdY1 = 1;
    public static final int attrIdY3 = 2;
    public static final int attrIdY4 = 5;
    public static final int attrIdY5 = 39;
    public static final int attrIdZ = 5;
    public static final int attrIdZ0 = 6;
    public static final int attrIdZ1 = 2;
    public static final int attrIdZ2 = 0;
    public static final int attrIdZ3 = 3;
    public static final int attrIdZ4 = 6;
    public static final int attrIdZ5 = 40;
    /**
     * From this value of 6, the ...0 names with lowercase letters climb by one to attrIdLowerZ0 =
     * 31. The uppercase ones then carry on from attrIdA0 = 32 to attrIdF0 = 37, followed by
     * attrIdG0 = 39, attrIdH0 = 40 and attrIdI0 = 41, so 38 is skipped. Separately, attrIdT0 to
     * attrIdZ0 count 0 to 6 and end on the same 6 as this field.
     */
    public static final int attrIdLowerA0 = 6;
    /**
     * The ...1 names with lowercase letters run without a gap from 7 here to 32 at attrIdLowerZ1.
     * The uppercase ...1 names only take the values 0, 1 and 2.
     */
    public static final int attrIdLowerA1 = 7;
    public static final int attrIdLowerA2 = 3;
    public static final int attrIdLowerA3 = 1;
    public static final int attrIdLowerA4 = 4;
    public static final int attrIdLowerA5 = 7;
    /**
     * The ...6 names climb by one from 41 here to 62 at attrIdLowerV6. They resume at 65 with
     * attrIdLowerW6 and continue through attrIdLowerZ6 = 68 into the uppercase attrIdA6 = 69,
     * ending at attrIdF6 = 74.
     */
    public static final int attrIdLowerA6 = 41;
    public static final int attrIdLowerB = 0;
    public static final int attrIdLowerB0 = 7;
    public static final int attrIdLowerB1 = 8;
    public static final int attrIdLowerB2 = 4;
    public static final int attrIdLowerB3 = 2;
    public static final int attrIdLowerB5 = 8;
    public static final int attrIdLowerB6 = 42;
    public static final int attrIdLowerC = 1;
    public static final int attrIdLowerC0 = 8;
    public static final int attrIdLowerC1 = 9;
    public static final int attrIdLowerC2 = 5;
    public static final int attrIdLowerC3 = 3;
    public static final int attrIdLowerC4 = 0;
    public static final int attrIdLowerC5 = 9;
    public static final int attrIdLowerC6 = 43;
    public static final int attrIdLowerD = 2;
    public static final int attrIdLowerD0 = 9;
    public static final int attrIdLowerD1 = 10;
    public static final int attrIdLowerD2 = 6;
    public static final int attrIdLowerD3 = 4;
    public static final int attrIdLowerD4 = 1;
    public static final int attrIdLowerD6 = 44;
    public static final int attrIdLowerE = 3;
    public static final int attrIdLowerE0 = 10;
    public static final int attrIdLowerE1 = 11;
    public static final int attrIdLowerE3 = 5;
    public static final int attrIdLowerE4 = 2;
    public static final int attrIdLowerE5 = 0;
    public static final int attrIdLowerE6 = 45;
    public static final int attrIdLowerF = 4;
    public static final int attrIdLowerF0 = 11;
    public static final int attrIdLowerF1 = 12;
    public static final int attrIdLowerF2 = 0;
    public static final int attrIdLowerF3 = 6;
    public static final int attrIdLowerF6 = 46;
    public static final int attrIdLowerG = 5;
    public static final int attrIdLowerG0 = 12;
    public static final int attrIdLowerG1 = 13;
    public static final int attrIdLowerG2 = 1;
    public static final int attrIdLowerG3 = 7;
    public static final int attrIdLowerG6 = 47;
    public static final int attrIdLowerH = 6;
    public static final int attrIdLowerH0 = 13;
    public static final int attrIdLowerH1 = 14;
    public static final int attrIdLowerH2 = 2;
    public static final int attrIdLowerH3 = 8;
    public static final int attrIdLowerH4 = 0;
    public static final int attrIdLowerH6 = 48;
    public static final int attrIdLowerI = 7;
    public static final int attrIdLowerI0 = 14;
    public static final int attrIdLowerI1 = 15;
    public static final int attrIdLowerI2 = 3;
    public static final int attrIdLowerI3 = 9;
    public static final int attrIdLowerI4 = 1;
    public static final int attrIdLowerI6 = 49;
    public static final int attrIdLowerJ = 8;
    public static final int attrIdLowerJ0 = 15;
    public static final int attrIdLowerJ1 = 16;
    public static final int attrIdLowerJ2 = 4;
    public static final int attrIdLowerJ4 = 2;
    public static final int attrIdLowerJ5 = 0;
    public static final int attrIdLowerJ6 = 50;
    public static final int attrIdLowerK0 = 16;
    public static final int attrIdLowerK1 = 17;
    public static final int attrIdLowerK2 = 5;
    public static final int attrIdLowerK3 = 0;
    public static final int attrIdLowerK4 = 3;
    public static final int attrIdLowerK6 = 51;
    public static final int attrIdLowerL0 = 17;
    public static final int attrIdLowerL1 = 18;
    public static final int attrIdLowerL2 = 6;
    public static final int attrIdLowerL3 = 1;
    public static final int attrIdLowerL4 = 4;
    /**
     * From 0 here, attrIdLowerL5 through attrIdLowerZ5 count to 14, and attrIdA5 = 15 through
     * attrIdZ5 = 40 continue without a gap. attrIdLowerA5 to attrIdLowerC5 (7, 8, 9) and
     * attrIdLowerE5 and attrIdLowerJ5 (both 0) lie outside that run and repeat numbers inside it.
     */
    public static final int attrIdLowerL5 = 0;
    public static final int attrIdLowerL6 = 52;
    public static final int attrIdLowerM = 0;
    public static final int attrIdLowerM0 = 18;
    public static final int attrIdLowerM1 = 19;
    public static final int attrIdLowerM2 = 7;
    public static final int attrIdLowerM3 = 2;
    public static final int attrIdLowerM5 = 1;
    public static final int attrIdLowerM6 = 53;
    public static final int attrIdLowerN = 1;
    public static final int attrIdLowerN0 = 19;
    public static final int attrIdLowerN1 = 20;
    public static final int attrIdLowerN2 = 8;
    public static final int attrIdLowerN3 = 3;
    public static final int attrIdLowerN5 = 2;
    public static final int attrIdLowerN6 = 54;
    public static final int attrIdLowerO = 2;
    public static final int attrIdLowerO0 = 20;
    public static final int attrIdLowerO1 = 21;
    public static final int attrIdLowerO2 = 9;
    public static final int attrIdLowerO3 = 4;
    public static final int attrIdLowerO5 = 3;
    public static final int attrIdLowerO6 = 55;
    public static final int attrIdLowerP0 = 21;
    public static final int attrIdLowerP1 = 22;
    public static final int attrIdLowerP2 = 10;
    public static final int attrIdLowerP3 = 5;
    public static final int attrIdLowerP5 = 4;
    public static final int attrIdLowerP6 = 56;
    public static final int attrIdLowerQ0 = 22;
    public static final int attrIdLowerQ1 = 23;
    public static final int attrIdLowerQ2 = 11;
    public static final int attrIdLowerQ3 = 6;
    public static final int attrIdLowerQ5 = 5;
    public static final int attrIdLowerQ6 = 57;
    public static final int attrIdLowerR0 = 23;
    public static final int attrIdLowerR1 = 24;
    public static final int attrIdLowerR2 = 12;
    public static final int attrIdLowerR3 = 7;
    public static final int attrIdLowerR4 = 0;
    public static final int attrIdLowerR5 = 6;
    public static final int attrIdLowerR6 = 58;
    public static final int attrIdLowerS0 = 24;
    public static final int attrIdLowerS1 = 25;
    public static final int attrIdLowerS2 = 13;
    /**
     * Among the ...3 names with lowercase letters, attrIdLowerK3 to attrIdLowerR3 count 0 to 7,
     * and this one jumps to 11.
     */
    public static final int attrIdLowerS3 = 11;
    public static final int attrIdLowerS5 = 7;
    public static final int attrIdLowerS6 = 59;
    public static final int attrIdLowerT0 = 25;
    public static final int attrIdLowerT1 = 26;
    public static final int attrIdLowerT2 = 14;
    public static final int attrIdLowerT3 = 12;
    public static final int attrIdLowerT5 = 8;
    public static final int attrIdLowerT6 = 60;
    public static final int attrIdLowerU = 0;
    public static final int attrIdLowerU0 = 26;
    public static final int attrIdLowerU1 = 27;
    public static final int attrIdLowerU2 = 15;
    public static final int attrIdLowerU5 = 9;
    public static final int attrIdLowerU6 = 61;
    public static final int attrIdLowerV = 1;
    public static final int attrIdLowerV0 = 27;
    public static final int attrIdLowerV1 = 28;
    public static final int attrIdLowerV2 = 16;
    public static final int attrIdLowerV3 = 0;
    public static final int attrIdLowerV4 = 0;
    public static final int attrIdLowerV5 = 10;
    public static final int attrIdLowerV6 = 62;
    public static final int attrIdLowerW = 2;
    public static final int attrIdLowerW0 = 28;
    public static final int attrIdLowerW1 = 29;
    public static final int attrIdLowerW2 = 17;
    public static final int attrIdLowerW3 = 1;
    public static final int attrIdLowerW5 = 11;
    /**
     * The ...6 chain jumps here from 62 to 65. No constant in this table holds 63 or 64.
     */
    public static final int attrIdLowerW6 = 65;
    public static final int attrIdLowerX = 3;
    public static final int attrIdLowerX0 = 29;
    public static final int attrIdLowerX1 = 30;
    public static final int attrIdLowerX2 = 18;
    public static final int attrIdLowerX3 = 2;
    public static final int attrIdLowerX5 = 12;
    public static final int attrIdLowerX6 = 66;
    public static final int attrIdLowerY = 4;
    public static final int attrIdLowerY0 = 30;
    public static final int attrIdLowerY1 = 31;
    public static final int attrIdLowerY2 = 19;
    public static final int attrIdLowerY3 = 3;
    public static final int attrIdLowerY5 = 13;
    public static final int attrIdLowerY6 = 67;
    public static final int attrIdLowerZ = 5;
    public static final int attrIdLowerZ0 = 31;
    public static final int attrIdLowerZ1 = 32;
    /**
     * attrIdLowerF2 through attrIdLowerY2 rise by one from 0 to 19, and this one is 21, skipping
     * 20. The uppercase attrIdA2 = 22 and attrIdB2 = 23 follow it.
     */
    public static final int attrIdLowerZ2 = 21;
    public static final int attrIdLowerZ3 = 4;
    public static final int attrIdLowerZ4 = 0;
    public static final int attrIdLowerZ5 = 14;
    /**
     * 74, held by attrIdF6, is the largest scalar in this table. Used as a position into an array,
     * it is valid only for an array of at least 75 entries, and attrIdsk5 below is the only array
     * here that long.
     */
    public static final int attrIdLowerZ6 = 68;
    /**
     * This is the first of the arrays. In every array here, entries appear in strictly ascending
     * order with no repeats inside the same array. Order fixes each entry's position, so inserting
     * a value shifts every later entry up by one. attrIdsA has 9 entries at positions 0 to 8. Its
     * three low-band values come first, as ascending order requires.
     */
    public static final int[] attrIdsA = {16842964, 16843919, 16844096, 2130969042, 2130969075, 2130969369, 2130969370, 2130969371, 2130969752};
    /**
     * Four entries, at positions 0 to 3.
     */
    public static final int[] attrIdsK = {2130969743, 2130969744, 2130969748, 2130969749};
    public static final int[] attrIdsL = {2130969365, 2130969366, 2130969367};
    /**
     * 28 entries, all from the upper band.
     */
    public static final int[] attrIdsP = {2130968644, 2130968656, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130969207, 2130969208, 2130969293, 2130969460, 2130969464, 2130969548, 2130969550, 2130969999, 2130970000};
    /**
     * One low-band value at position 0, then 15 upper-band values. Wherever an array mixes bands,
     * the low-band values come before the upper-band ones.
     */
    public static final int[] attrIdsQ = {16843065, 2130969192, 2130969232, 2130969235, 2130969240, 2130969475, 2130969691, 2130969693, 2130969959, 2130969962, 2130969979, 2130970009, 2130970015, 2130970017, 2130970018, 2130970019};
    /**
     * Values recur across arrays at different positions. 2130969042 sits at position 3 in attrIdsA
     * but at position 2 here, so a position found in one array cannot be reused for another.
     */
    public static final int[] attrIdsR = {2130968619, 2130968664, 2130969042, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969196, 2130969470, 2130969540, 2130969564, 2130969566, 2130969567, 2130969638};
    public static final int[] attrIdsS = {16843072, 2130968904, 2130969255, 2130969666, 2130969677};
    /**
     * 25 entries. attrIdsK4 begins with the same five values as this array (16843039 through
     * 2130968690) but diverges at its sixth entry.
     */
    public static final int[] attrIdsT = {16843039, 16843040, 16843840, 2130968664, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968697, 2130968698, 2130968699, 2130968700, 2130969181, 2130969398, 2130969399, 2130969400, 2130969564, 2130969566, 2130969567, 2130969571, 2130969666, 2130969677, 2130969690};
    /**
     * Eleven consecutive values, so position p holds 2130968750 + p. For example, position 10
     * holds 2130968760.
     */
    public static final int[] attrIdsUpperS = {2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760};
    /**
     * 42 entries: seven low-band values at positions 0 to 6, then 35 upper-band values.
     */
    public static final int[] attrIdsUpperU = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968771, 2130968772, 2130968776, 2130968777, 2130968780, 2130968781, 2130968782, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968795, 2130968796, 2130968797, 2130968799, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130969061, 2130969193, 2130969211, 2130969217, 2130969640, 2130969666, 2130969677, 2130969696, 2130969879, 2130969894};
    public static final int[] attrIdsJ0 = {2130968770, 2130968791, 2130968792, 2130968793, 2130969663, 2130969709, 2130969711};
    public static final int[] attrIdsK0 = {2130969231, 2130969234, 2130969236, 2130969238, 2130969239};
    public static final int[] attrIdsL0 = {2130968811, 2130968814};
    public static final int[] attrIdsO0 = {2130968812, 2130969432, 2130969664};
    /**
     * 33 entries, all from the upper band.
     */
    public static final int[] attrIdsS0 = {2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130968944, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969108, 2130969175, 2130969463, 2130969647, 2130969649, 2130969753, 2130969764, 2130969766, 2130969929, 2130969931, 2130969932, 2130969939, 2130969940, 2130969943, 2130969946};
    public static final int[] attrIdsA1 = {2130969303, 2130969304};
    public static final int[] attrIdsD1 = {2130968664, 2130969564, 2130969571};
    public static final int[] attrIdsE1 = {2130968826, 2130969042, 2130969098, 2130969099, 2130969193, 2130969696, 2130969701};
    public static final int[] attrIdsF1 = {2130968688, 2130968689};
    public static final int[] attrIdsI1 = {16842766, 2130968664, 2130968665, 2130968704, 2130969042, 2130969061, 2130969116, 2130969117, 2130969193, 2130969209, 2130969462, 2130969614, 2130969640, 2130969666, 2130969677, 2130969696, 2130969994};
    /**
     * The one entry, 2130968688, is also the first entry of attrIdsF1. A one-entry array, like
     * attrIdsq4, attrIdst4, attrIdsu4, attrIdsd5, attrIdsf5 and attrIdsi5, has only position 0.
     */
    public static final int[] attrIdsJ1 = {2130968688};
    public static final int[] attrIdsL1 = {2130968664, 2130969396, 2130969398, 2130969399, 2130969400};
    public static final int[] attrIdsM1 = {2130969204, 2130969374};
    public static final int[] attrIdsN1 = {16843017, 16843264, 2130969177};
    public static final int[] attrIdsR1 = {2130969396, 2130969398, 2130969399, 2130969400, 2130969564, 2130969566, 2130969567, 2130969569, 2130969571};
    public static final int[] attrIdsS1 = {2130969230, 2130969237, 2130969975, 2130969977, 2130969978};
    public static final int[] attrIdsT1 = {2130968911, 2130968912, 2130968927, 2130969235, 2130969239};
    public static final int[] attrIdsU1 = {2130968657, 2130968658, 2130968659, 2130968660, 2130968664};
    public static final int[] attrIdsV1 = {2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406};
    public static final int[] attrIdsW1 = {16843296, 16843916, 2130969032, 2130969704, 2130969705, 2130969706, 2130969707};
    /**
     * 24 entries. Its run 16843191 to 16843194 also opens attrIdsY2, at positions 0 to 3 there but
     * at positions 2 to 5 here.
     */
    public static final int[] attrIdse2 = {16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968664, 2130968665, 2130968954, 2130969042, 2130969210, 2130969212, 2130969214, 2130969215, 2130969218, 2130969219, 2130969558, 2130969640, 2130969666, 2130969677, 2130969755, 2130969756, 2130969945};
    public static final int[] attrIdsC2 = {16842766, 16843027, 2130968737, 2130969243, 2130969666, 2130969677};
    public static final int[] attrIdsJ2 = {16842766, 16843027, 2130968769, 2130969243, 2130969663, 2130969666, 2130969677, 2130969711};
    /**
     * This array's last entry, 2130970034, is the largest value in the table. It fits in a signed
     * int with 16513613 to spare below Integer.MAX_VALUE, which is 2147483647. An int literal
     * above that limit does not compile.
     */
    public static final int[] attrIdsO2 = {16843277, 2130968664, 2130968982, 2130968983, 2130968984, 2130968985, 2130969547, 2130969625, 2130970032, 2130970033, 2130970034};
    public static final int[] attrIdsY2 = {16843191, 16843192, 16843193, 16843194, 2130969252, 2130969266, 2130969267, 2130969274, 2130969275, 2130969280};
    public static final int[] attrIdsj3 = {16843237, 2130968745, 2130968771, 2130968773, 2130968774, 2130968775, 2130968776, 2130969640, 2130969666, 2130969677, 2130969745, 2130969755, 2130969756};
    public static final int[] attrIdsu3 = {16843015, 2130968729, 2130968731, 2130968733, 2130968734, 2130968740, 2130968761, 2130968778, 2130969064, 2130969071, 2130969996};
    public static final int[] attrIdsF3 = {2130969746, 2130969747};
    public static final int[] attrIdsG3 = {2130969007, 2130969009, 2130969010, 2130969012, 2130969295};
    public static final int[] attrIdsL3 = {2130968740, 2130969996};
    /**
     * The pair 2130969666 and 2130969677 also appears side by side in many larger arrays, such as
     * attrIdsT, attrIdsC2 and attrIdsk5.
     */
    public static final int[] attrIdsO3 = {2130969666, 2130969677};
    public static final int[] attrIdsR3 = {2130968981, 2130969754};
    public static final int[] attrIdsU3 = {2130969904, 2130969905, 2130969906, 2130969907, 2130969964, 2130969965, 2130969966};
    public static final int[] attrIdsV3 = {16843958, 16844144, 16844159, 2130969173, 2130969373};
    public static final int[] attrIdsb4 = {16842804, 16844159, 2130969373};
    public static final int[] attrIdsf4 = {2130968664, 2130968813, 2130969284};
    public static final int[] attrIdsg4 = {2130969393, 2130969395, 2130969540, 2130969765, 2130969930};
    public static final int[] attrIdsm4 = {16843093, 16843097, 16843173, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969083, 2130969097, 2130969397, 2130969666};
    public static final int[] attrIdsn4 = {2130968615, 2130968664, 2130969042, 2130969205, 2130969206, 2130969213, 2130969250, 2130969251, 2130969253, 2130969256, 2130969258, 2130969259, 2130969263, 2130969264, 2130969265, 2130969277, 2130969278, 2130969279, 2130969280, 2130969288, 2130969289, 2130969292, 2130969467, 2130969469};
    public static final int[] attrIdso4 = {2130968825, 2130968936, 2130969075, 2130969082, 2130969084, 2130969085, 2130969185, 2130969186, 2130969261, 2130969273, 2130969471, 2130969564, 2130969569, 2130969571, 2130969650, 2130969666, 2130969677, 2130969762};
    public static final int[] attrIdsp4 = {16842931, 16842964, 16842973, 16843039, 2130968707, 2130969009, 2130969010, 2130969030, 2130969042, 2130969058, 2130969185, 2130969251, 2130969254, 2130969257, 2130969258, 2130969259, 2130969260, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969276, 2130969278, 2130969280, 2130969281, 2130969469, 2130969666, 2130969677, 2130969741, 2130969758, 2130969759, 2130969760, 2130969761, 2130969954};
    /**
     * The single entry, 2130969432, is also the middle entry of attrIdsO0.
     */
    public static final int[] attrIdsq4 = {2130969432};
    public static final int[] attrIdss4 = {2130969476, 2130969998};
    public static final int[] attrIdst4 = {2130969244};
    public static final int[] attrIdsu4 = {2130968696};
    public static final int[] attrIdsw4 = {16842804, 16843039, 16843087, 16843088, 2130968664, 2130968987, 2130968989, 2130969042, 2130969176, 2130969194, 2130969369, 2130969370, 2130969540, 2130969755, 2130969756, 2130969876, 2130969928};
    public static final int[] attrIdsx4 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968634, 2130968635, 2130968647, 2130968654, 2130968664, 2130968815, 2130968903, 2130968988, 2130969182, 2130969185, 2130969194, 2130969220, 2130969296, 2130969621, 2130969622, 2130969651, 2130969652, 2130969653, 2130969763, 2130969773, 2130969995, 2130970007};
    public static final int[] attrIdsy4 = {2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959};
    public static final int[] attrIdsJ4 = {2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130969666, 2130969677, 2130969755, 2130969756};
    public static final int[] attrIdsK4 = {16843039, 16843040, 16843840, 2130968664, 2130968690, 2130968948, 2130969666, 2130969677};
    public static final int[] attrIdsQ4 = {16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968762, 2130969183, 2130969184, 2130969287, 2130969290, 2130969477, 2130969901, 2130969902, 2130969903, 2130969908, 2130969909, 2130969910, 2130969914, 2130969915, 2130969916, 2130969917, 2130969918, 2130969922, 2130969923, 2130969924, 2130969925, 2130969959, 2130969960, 2130969961, 2130969963, 2130969967, 2130969968, 2130969969, 2130969970, 2130969971, 2130969972, 2130969973, 2130969974, 2130969976, 2130969978};
    public static final int[] attrIdsR4 = {2130969714, 2130969715, 2130969716};
    public static final int[] attrIdsS4 = {16843039, 2130968613, 2130968637, 2130968661, 2130968664, 2130968665, 2130969042, 2130969458, 2130969666, 2130969677};
    public static final int[] attrIdsd5 = {2130970021};
    /**
     * 2130969996 is also the last entry of attrIdsu3 and of attrIdsL3.
     */
    public static final int[] attrIdsf5 = {2130969996};
    public static final int[] attrIdsg5 = {16842754, 16842994, 16843087};
    /**
     * 27 entries. Values are consecutive except that 2130969807 and 2130969810 are absent, so
     * value minus position is not constant across the array. Position 21 holds 2130969806, but
     * position 22 holds 2130969808.
     */
    public static final int[] attrIdsh5 = {2130969785, 2130969786, 2130969787, 2130969788, 2130969789, 2130969790, 2130969791, 2130969792, 2130969793, 2130969794, 2130969795, 2130969796, 2130969797, 2130969798, 2130969799, 2130969800, 2130969801, 2130969802, 2130969803, 2130969804, 2130969805, 2130969806, 2130969808, 2130969809, 2130969811, 2130969812, 2130969813};
    public static final int[] attrIdsi5 = {2130969884};
    /**
     * At 75 entries, at positions 0 to 74, this is the longest array in the table. It holds seven
     * low-band values followed by 68 upper-band values.
     */
    public static final int[] attrIdsk5 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968968, 2130968969, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969072, 2130969073, 2130969081, 2130969188, 2130969189, 2130969190, 2130969191, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969575, 2130969576, 2130969577, 2130969578, 2130969579, 2130969590, 2130969591, 2130969592, 2130969610, 2130969611, 2130969612, 2130969666, 2130969677, 2130969734, 2130969735, 2130969736, 2130969737, 2130969738, 2130969739, 2130969740, 2130969770, 2130969771, 2130969772};
    public static final int[] attrIdsG6 = {16842804, 2130969059, 2130969060};
    /**
     * This is the last array, with 9 entries. Its first value, 16842804, is also the first entry
     * of attrIdsG6, attrIdsb4, attrIdsw4, attrIdsx4 and attrIdsUpperU.
     */
    public static final int[] attrIdsK6 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968664, 2130969695};
}
