/*
 * Holds constant int data and no logic: over three hundred int constants with literal values, and
 * over a hundred and forty int arrays that the one static block at the end fills once. Nothing
 * here calls other code; callers only read the fields. The int constants are compile-time
 * constants, so their values are copied into each reading class when it compiles, and reading one
 * does not run the static block. The first read of an array field initializes the class and runs
 * that block. Within each array the values rise strictly, and many arrays share single values or
 * whole runs with others.
 */
package app.resources;

/**
 * Declared abstract, so new StyleableIds() does not compile; every member is static, so callers
 * never need an instance. A subclass would reach the same static fields, not copies of them.
 */
public abstract class StyleableIds {

    /**
     * Each int here is a constant variable. javac writes its value into every class that reads it,
     * so a reader compiled before a value changes here keeps the old number until it is
     * recompiled. Values are not unique across names, and the comments below trace the runs in
     * which values climb by one.
     */
    public static final int A0 = 11;
    public static final int A3 = 7;
    public static final int A4 = 4;
    public static final int A5 = 1;
    public static final int A6 = 17;
    public static final int A7 = 71;
    public static final int B0 = 12;
    /**
     * Many names share a value: B2, C1, E3, E7, F1, J2, K, P3 and others all hold 0, and C2, D1,
     * F3, G1, K2 all hold 1. Code cannot tell such names apart by value. A switch that lists both
     * B2 and C1 as case labels fails to compile because the labels duplicate.
     */
    public static final int B2 = 0;
    public static final int B3 = 8;
    public static final int B5 = 2;
    public static final int B6 = 18;
    public static final int B7 = 72;
    public static final int C0 = 13;
    public static final int C1 = 0;
    public static final int C2 = 1;
    public static final int C3 = 9;
    public static final int C5 = 3;
    public static final int C6 = 19;
    public static final int C7 = 73;
    public static final int D0 = 14;
    public static final int D1 = 1;
    public static final int D2 = 2;
    public static final int D5 = 4;
    public static final int D6 = 20;
    public static final int E0 = 15;
    public static final int E2 = 3;
    public static final int E3 = 0;
    public static final int E5 = 5;
    public static final int E6 = 21;
    /**
     * E7, F7 and G7 hold 0, 1 and 2. They sit apart from the other suffix-7 names, which start at
     * a7 = 43.
     */
    public static final int E7 = 0;
    public static final int F0 = 16;
    public static final int F1 = 0;
    public static final int F2 = 4;
    public static final int F3 = 1;
    public static final int F5 = 6;
    public static final int F6 = 22;
    public static final int F7 = 1;
    public static final int G0 = 17;
    public static final int G1 = 1;
    public static final int G2 = 5;
    public static final int G3 = 2;
    public static final int G5 = 7;
    public static final int G6 = 23;
    public static final int G7 = 2;
    public static final int H0 = 18;
    public static final int H1 = 2;
    public static final int H2 = 6;
    public static final int H3 = 3;
    public static final int H5 = 8;
    public static final int H6 = 24;
    public static final int I0 = 19;
    public static final int I1 = 3;
    public static final int I3 = 4;
    public static final int I5 = 9;
    public static final int I6 = 25;
    public static final int J0 = 20;
    public static final int J1 = 4;
    /**
     * J2 = 0 begins a unit-step run through Z2 = 16: K2 = 1, L2 = 2, and so on up to Y2 = 15. B2
     * through H2 form a shorter run from 0 to 6 that reuses the same low numbers.
     */
    public static final int J2 = 0;
    public static final int J3 = 5;
    public static final int J6 = 26;
    /**
     * The single uppercase letters K through Z rise one by one from K = 0 to Z = 15; for example,
     * R is the eighth letter after K, so it holds 7. All fields share one namespace, so no array
     * can take one of these names, such as K. That is why the single-letter arrays use A to J and
     * some lowercase letters.
     */
    public static final int K = 0;
    public static final int K0 = 21;
    public static final int K1 = 5;
    public static final int K2 = 1;
    public static final int K3 = 6;
    public static final int K6 = 27;
    public static final int L = 1;
    public static final int L0 = 22;
    public static final int L1 = 6;
    public static final int L2 = 2;
    public static final int L3 = 7;
    public static final int L6 = 28;
    public static final int M = 2;
    public static final int M0 = 23;
    public static final int M1 = 7;
    public static final int M2 = 3;
    /**
     * Among the suffix-3 names, L3 = 7 is followed by M3 = 11 and N3 = 12, so 8, 9 and 10 are
     * skipped there. A3, B3 and C3 already hold 7, 8 and 9, so A3 and L3 are equal.
     */
    public static final int M3 = 11;
    public static final int M6 = 29;
    public static final int N = 3;
    public static final int N0 = 24;
    public static final int N1 = 8;
    public static final int N2 = 4;
    public static final int N3 = 12;
    public static final int N6 = 30;
    public static final int O = 4;
    public static final int O0 = 25;
    public static final int O1 = 9;
    public static final int O2 = 5;
    public static final int O6 = 31;
    public static final int P = 5;
    public static final int P0 = 26;
    public static final int P1 = 10;
    public static final int P2 = 6;
    public static final int P3 = 0;
    public static final int P6 = 32;
    public static final int Q = 6;
    public static final int Q0 = 27;
    public static final int Q1 = 11;
    public static final int Q2 = 7;
    public static final int Q3 = 1;
    public static final int Q6 = 33;
    public static final int R = 7;
    public static final int R0 = 28;
    public static final int R1 = 12;
    public static final int R2 = 8;
    public static final int R3 = 2;
    public static final int R6 = 34;
    public static final int S = 8;
    public static final int S0 = 29;
    /**
     * The suffix-1 names step by one from F1 = 0 up to R1 = 12, then S1 jumps to 15, so no
     * suffix-1 name holds 13 or 14. T1 = 16 resumes the unit step.
     */
    public static final int S1 = 15;
    public static final int S2 = 9;
    public static final int S3 = 3;
    public static final int S6 = 35;
    public static final int T = 9;
    public static final int T0 = 30;
    public static final int T1 = 16;
    public static final int T2 = 10;
    public static final int T3 = 4;
    /**
     * T5 = 0 starts a suffix-5 run that continues U5 = 1 through Z5 = 6. A5 through I5 form a
     * separate run from 1 to 9, so values such as 1 through 6 occur twice among the uppercase
     * suffix-5 names.
     */
    public static final int T5 = 0;
    public static final int T6 = 36;
    public static final int U = 10;
    public static final int U0 = 31;
    public static final int U2 = 11;
    /**
     * U3 = 6 follows T3 = 4 with no 5 between them. The run then continues by one: V3 = 7, W3 = 8,
     * X3 = 9, Y3 = 10.
     */
    public static final int U3 = 6;
    public static final int U4 = 0;
    public static final int U5 = 1;
    public static final int U6 = 37;
    public static final int V = 11;
    public static final int V0 = 32;
    public static final int V1 = 0;
    public static final int V2 = 12;
    public static final int V3 = 7;
    public static final int V5 = 2;
    public static final int V6 = 38;
    public static final int W = 12;
    public static final int W0 = 33;
    public static final int W2 = 13;
    public static final int W3 = 8;
    public static final int W5 = 3;
    public static final int W6 = 39;
    public static final int X = 13;
    public static final int X0 = 34;
    public static final int X2 = 14;
    public static final int X3 = 9;
    public static final int X5 = 4;
    public static final int X6 = 40;
    public static final int Y = 14;
    public static final int Y0 = 35;
    public static final int Y2 = 15;
    public static final int Y3 = 10;
    public static final int Y4 = 0;
    public static final int Y5 = 5;
    public static final int Y6 = 41;
    public static final int Z = 15;
    public static final int Z0 = 36;
    public static final int Z2 = 16;
    public static final int Z5 = 6;
    public static final int Z6 = 42;
    public static final int a0 = 16;
    public static final int a1 = 37;
    public static final int a2 = 0;
    public static final int a3 = 19;
    public static final int a6 = 7;
    public static final int a7 = 43;
    public static final int b0 = 17;
    public static final int b1 = 39;
    public static final int b2 = 1;
    public static final int b3 = 20;
    public static final int b4 = 0;
    public static final int b5 = 0;
    public static final int b6 = 8;
    public static final int b7 = 44;
    public static final int c0 = 18;
    public static final int c1 = 40;
    public static final int c2 = 2;
    public static final int c3 = 21;
    public static final int c4 = 1;
    public static final int c6 = 9;
    public static final int c7 = 45;
    public static final int d0 = 19;
    public static final int d1 = 41;
    public static final int d4 = 2;
    public static final int d6 = 10;
    public static final int d7 = 46;
    public static final int e0 = 20;
    public static final int e3 = 0;
    public static final int e4 = 3;
    public static final int e6 = 12;
    public static final int e7 = 47;
    public static final int f0 = 21;
    public static final int f3 = 1;
    public static final int f5 = 0;
    public static final int f6 = 14;
    public static final int f7 = 48;
    /**
     * Among the lowercase suffix-0 names, f0 = 21 is followed by g0 = 23, skipping 22. a0 through
     * f0 step by one from 16.
     */
    public static final int g0 = 23;
    public static final int g3 = 2;
    public static final int g4 = 0;
    public static final int g5 = 1;
    public static final int g7 = 49;
    public static final int h1 = 0;
    public static final int h3 = 3;
    public static final int h4 = 1;
    public static final int h5 = 2;
    /**
     * h6 and j6 both hold 0. k6 = 1 starts a long unit-step run through z6 = 16, then A6 = 17 up
     * to Z6 = 42, then a7 = 43 onward. a6 through f6 are a separate group: 7, 8, 9, 10, 12, 14.
     */
    public static final int h6 = 0;
    public static final int h7 = 50;
    public static final int i1 = 1;
    public static final int i5 = 3;
    public static final int i7 = 51;
    public static final int j3 = 1;
    public static final int j4 = 0;
    public static final int j5 = 4;
    public static final int j6 = 0;
    public static final int j7 = 52;
    public static final int k0 = 3;
    public static final int k1 = 0;
    public static final int k3 = 2;
    public static final int k4 = 1;
    public static final int k5 = 5;
    public static final int k6 = 1;
    public static final int k7 = 53;
    public static final int l = 0;
    public static final int l1 = 1;
    public static final int l3 = 3;
    public static final int l5 = 6;
    public static final int l6 = 2;
    public static final int l7 = 54;
    public static final int m = 1;
    public static final int m0 = 0;
    public static final int m1 = 2;
    public static final int m3 = 4;
    public static final int m5 = 7;
    public static final int m6 = 3;
    public static final int m7 = 55;
    public static final int n = 2;
    public static final int n3 = 5;
    public static final int n4 = 0;
    public static final int n5 = 8;
    public static final int n6 = 4;
    public static final int n7 = 56;
    public static final int o = 3;
    public static final int o3 = 7;
    public static final int o4 = 1;
    public static final int o5 = 9;
    public static final int o6 = 5;
    public static final int o7 = 57;
    public static final int p = 4;
    /**
     * p0 = 0 starts the longest unit-step run among the suffix-0 names: p0 through z0 cover 0 to
     * 10, A0 through Z0 continue from 11 to 36, and a1 = 37 follows. After that b1 is 39, so 38 is
     * skipped in this run.
     */
    public static final int p0 = 0;
    public static final int p3 = 8;
    public static final int p4 = 2;
    public static final int p6 = 6;
    public static final int p7 = 58;
    public static final int q = 5;
    public static final int q0 = 1;
    public static final int q3 = 9;
    public static final int q6 = 7;
    public static final int q7 = 59;
    public static final int r = 6;
    public static final int r0 = 2;
    public static final int r3 = 10;
    /**
     * r4 = 0, s4 = 1 and t4 = 2 repeat the 0, 1, 2 pattern of w4, x4 and y4 and of j4 with k4. The
     * suffix-4 names restart at 0 several times instead of climbing.
     */
    public static final int r4 = 0;
    public static final int r5 = 2;
    public static final int r6 = 8;
    public static final int r7 = 60;
    public static final int s = 7;
    public static final int s0 = 3;
    public static final int s4 = 1;
    public static final int s5 = 3;
    public static final int s6 = 9;
    public static final int s7 = 61;
    public static final int t = 8;
    public static final int t0 = 4;
    public static final int t3 = 0;
    public static final int t4 = 2;
    public static final int t5 = 4;
    public static final int t6 = 10;
    /**
     * t7 jumps to 64 after s7 = 61, so no constant in this block holds 62 or 63. From t7 the
     * suffix-7 values rise one by one to z7 = 70, then A7 = 71, B7 = 72 and C7 = 73, the largest
     * int here.
     */
    public static final int t7 = 64;
    public static final int u0 = 5;
    public static final int u2 = 0;
    public static final int u3 = 1;
    public static final int u5 = 5;
    public static final int u6 = 11;
    public static final int u7 = 65;
    public static final int v0 = 6;
    public static final int v2 = 1;
    public static final int v3 = 2;
    public static final int v5 = 6;
    public static final int v6 = 12;
    public static final int v7 = 66;
    /**
     * w, x and y hold 0, 1 and 2. Together with l through t, which hold 0 to 8, these are the
     * lowercase single-letter ints.
     */
    public static final int w = 0;
    public static final int w0 = 7;
    public static final int w2 = 2;
    public static final int w3 = 3;
    public static final int w4 = 0;
    public static final int w6 = 13;
    public static final int w7 = 67;
    public static final int x = 1;
    public static final int x0 = 8;
    public static final int x2 = 3;
    public static final int x3 = 4;
    public static final int x4 = 1;
    public static final int x6 = 14;
    public static final int x7 = 68;
    public static final int y = 2;
    public static final int y0 = 9;
    public static final int y2 = 4;
    public static final int y3 = 5;
    public static final int y4 = 2;
    public static final int y6 = 15;
    public static final int y7 = 69;
    public static final int z0 = 10;
    public static final int z3 = 6;
    public static final int z4 = 3;
    public static final int z5 = 0;
    public static final int z6 = 16;
    public static final int z7 = 70;
    /**
     * Every array field is a blank final. Java requires the static block to assign each one
     * exactly once, so leaving out an assignment or adding a second one is a compile error. final
     * fixes only the reference: all readers share one array object per field, so a write into an
     * element would be seen by every reader.
     */
    public static final int[] a;
    public static final int[] b;
    public static final int[] c;
    public static final int[] d;
    public static final int[] e;
    public static final int[] f;
    public static final int[] g;
    public static final int[] h;
    public static final int[] i;
    public static final int[] j;
    public static final int[] k;
    public static final int[] u;
    public static final int[] v;
    public static final int[] z;
    public static final int[] A;
    public static final int[] B;
    public static final int[] C;
    public static final int[] D;
    public static final int[] E;
    public static final int[] F;
    public static final int[] G;
    public static final int[] H;
    public static final int[] I;
    public static final int[] J;
    public static final int[] h0;
    public static final int[] i0;
    public static final int[] j0;
    public static final int[] l0;
    public static final int[] n0;
    public static final int[] o0;
    public static final int[] e1;
    public static final int[] f1;
    public static final int[] g1;
    public static final int[] j1;
    public static final int[] n1;
    public static final int[] o1;
    public static final int[] p1;
    public static final int[] q1;
    public static final int[] r1;
    public static final int[] s1;
    public static final int[] t1;
    public static final int[] u1;
    public static final int[] v1;
    public static final int[] w1;
    public static final int[] x1;
    public static final int[] y1;
    public static final int[] z1;
    public static final int[] A1;
    public static final int[] B1;
    public static final int[] E1;
    public static final int[] U1;
    public static final int[] W1;
    public static final int[] X1;
    public static final int[] Y1;
    public static final int[] Z1;
    public static final int[] d2;
    public static final int[] e2;
    public static final int[] f2;
    public static final int[] g2;
    public static final int[] h2;
    public static final int[] i2;
    public static final int[] j2;
    public static final int[] k2;
    public static final int[] l2;
    public static final int[] m2;
    public static final int[] n2;
    public static final int[] o2;
    public static final int[] p2;
    public static final int[] q2;
    public static final int[] r2;
    public static final int[] s2;
    public static final int[] t2;
    public static final int[] z2;
    public static final int[] A2;
    public static final int[] I2;
    public static final int[] d3;
    public static final int[] i3;
    public static final int[] s3;
    public static final int[] D3;
    public static final int[] O3;
    public static final int[] Z3;
    public static final int[] a4;
    public static final int[] f4;
    public static final int[] i4;
    public static final int[] l4;
    public static final int[] m4;
    public static final int[] q4;
    public static final int[] u4;
    public static final int[] v4;
    public static final int[] B4;
    public static final int[] C4;
    public static final int[] D4;
    public static final int[] E4;
    public static final int[] F4;
    public static final int[] G4;
    public static final int[] H4;
    public static final int[] I4;
    public static final int[] J4;
    public static final int[] K4;
    public static final int[] L4;
    public static final int[] M4;
    public static final int[] N4;
    public static final int[] O4;
    public static final int[] P4;
    public static final int[] Q4;
    public static final int[] R4;
    public static final int[] S4;
    public static final int[] T4;
    public static final int[] V4;
    public static final int[] W4;
    public static final int[] X4;
    public static final int[] Z4;
    public static final int[] a5;
    public static final int[] c5;
    public static final int[] d5;
    public static final int[] e5;
    public static final int[] p5;
    public static final int[] q5;
    public static final int[] w5;
    public static final int[] x5;
    public static final int[] y5;
    public static final int[] J5;
    public static final int[] K5;
    public static final int[] L5;
    public static final int[] M5;
    public static final int[] N5;
    public static final int[] O5;
    public static final int[] P5;
    public static final int[] Q5;
    public static final int[] R5;
    public static final int[] S5;
    public static final int[] g6;
    public static final int[] i6;
    public static final int[] D7;
    public static final int[] H7;
    public static final int[] I7;
    public static final int[] J7;
    public static final int[] K7;
    public static final int[] L7;
    public static final int[] M7;
    public static final int[] N7;
    public static final int[] O7;
    public static final int[] P7;

    static {
        // In every non-empty array the values are strictly ascending with no repeats. Any value
        // below 16,850,000 comes before every value above 2,130,000,000. a holds 29 values, all in
        // the upper band, from 2130968655 to 2130969899. Six of them, 2130968915 through
        // 2130968920, also appear in order inside H7.
        a = new int[]{2130968655, 2130968663, 2130968664, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919,
                2130968920, 2130969001, 2130969020, 2130969021, 2130969055, 2130969178, 2130969186, 2130969192,
                2130969193, 2130969197, 2130969218, 2130969244, 2130969371, 2130969529, 2130969582, 2130969593,
                2130969594, 2130969744, 2130969748, 2130969885, 2130969899};
        // b and c each hold one value. b's 16842931 also opens w1 and N4 and sits first in q2. c's
        // 16843071 also appears in j0, r1, s1, u1, I7 and i6.
        b = new int[]{16842931};
        c = new int[]{16843071};
        // d has length 0 and is not null. A for-each over it runs zero times, and d.length reads 0
        // without any exception.
        d = new int[0];
        // e has six values, and five of them are also in a: 2130968655, 2130968663, 2130969178,
        // 2130969748 and 2130969899. 2130968825 is the only value of e that a lacks.
        e = new int[]{2130968655, 2130968663, 2130968825, 2130969178, 2130969748, 2130969899};
        f = new int[]{2130969082, 2130969226};
        g = new int[]{16842994, 2130968731, 2130968734, 2130969360, 2130969361, 2130969525, 2130969687, 2130969695};
        // h has the same six values in the same order as L5, but each field gets its own array
        // creation. So h == L5 is false, while java.util.Arrays.equals(h, L5) is true, and editing
        // one list leaves the other unchanged.
        h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // i pairs 16842960 with 16843161. 16843161 is also the first value of j and the only value
        // of M5.
        i = new int[]{16842960, 16843161};
        j = new int[]{16843161, 16843849, 16843850, 16843851};
        // k holds nine values: three in the lower band, 16842964, 16843919 and 16844096, followed
        // by six in the upper band.
        k = new int[]{16842964, 16843919, 16844096, 2130969055, 2130969083, 2130969347, 2130969348, 2130969349,
                2130969733};
        u = new int[]{2130969724, 2130969725, 2130969729, 2130969730};
        v = new int[]{2130969343, 2130969344, 2130969345};
        // z is empty like d, yet d == z is false, because each new int[0] creates a distinct
        // object.
        z = new int[0];
        A = new int[]{16843033, 2130969713, 2130969882, 2130969883};
        B = new int[]{16843074, 2130969876, 2130969877, 2130969878};
        C = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        // D has 22 values: 16842804, then 21 in the upper band. Its last four, 2130969154,
        // 2130969164, 2130969791 and 2130969846, are also the last four of S5.
        D = new int[]{16842804, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652, 2130969035, 2130969036,
                2130969037, 2130969038, 2130969040, 2130969041, 2130969042, 2130969043, 2130969059, 2130969118,
                2130969154, 2130969164, 2130969272, 2130969353, 2130969791, 2130969846};
        // E is the longest array here at 127 values. Only the first two, 16842839 and 16842926,
        // are in the lower band. The rest run from 2130968578 to 2130969970 and include long
        // unit-step stretches, such as 2130969961 through 2130969970 at the end.
        E = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
                2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
                2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
                2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
                2130968609, 2130968610, 2130968615, 2130968623, 2130968624, 2130968625, 2130968626, 2130968646,
                2130968704, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968736, 2130968737,
                2130968764, 2130968775, 2130968838, 2130968839, 2130968840, 2130968843, 2130968844, 2130968845,
                2130968846, 2130968871, 2130968873, 2130968895, 2130968930, 2130969017, 2130969018, 2130969019,
                2130969023, 2130969028, 2130969048, 2130969049, 2130969052, 2130969053, 2130969054, 2130969192,
                2130969212, 2130969356, 2130969357, 2130969358, 2130969359, 2130969362, 2130969363, 2130969364,
                2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969557, 2130969558,
                2130969559, 2130969581, 2130969583, 2130969601, 2130969603, 2130969604, 2130969605, 2130969658,
                2130969660, 2130969661, 2130969662, 2130969705, 2130969706, 2130969756, 2130969814, 2130969816,
                2130969817, 2130969818, 2130969820, 2130969821, 2130969822, 2130969823, 2130969834, 2130969835,
                2130969902, 2130969904, 2130969906, 2130969907, 2130969947, 2130969961, 2130969962, 2130969963,
                2130969964, 2130969965, 2130969966, 2130969967, 2130969968, 2130969969, 2130969970};
        // F has 27 values, all in the upper band. A dense run 2130968667 through 2130968683 skips
        // only 2130968672.
        F = new int[]{2130968644, 2130968656, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968673,
                2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681,
                2130968682, 2130968683, 2130969194, 2130969195, 2130969271, 2130969451, 2130969455, 2130969535,
                2130969537, 2130969944, 2130969945};
        G = new int[]{16843065, 2130969183, 2130969220, 2130969225, 2130969469, 2130969679, 2130969681, 2130969915,
                2130969918, 2130969925};
        // H has 17 values. It shares 2130969549, 2130969551 and 2130969552 with J and i2, and
        // 2130969055 with a, k, z1, A1 and E1.
        H = new int[]{2130968622, 2130968665, 2130969055, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
                2130969106, 2130969107, 2130969187, 2130969460, 2130969528, 2130969549, 2130969551, 2130969552,
                2130969615};
        I = new int[]{16843072, 2130968905, 2130969238, 2130969666, 2130969674};
        // J has 24 values. Its first five, 16843039, 16843040, 16843840, 2130968665 and
        // 2130968690, are also the first five of q5.
        J = new int[]{16843039, 16843040, 16843840, 2130968665, 2130968690, 2130968691, 2130968692, 2130968693,
                2130968694, 2130968696, 2130968697, 2130968698, 2130968699, 2130969172, 2130969398, 2130969399,
                2130969400, 2130969549, 2130969551, 2130969552, 2130969556, 2130969666, 2130969674, 2130969678};
        h0 = new int[]{2130968627};
        i0 = new int[]{2130969600, 2130969677};
        // j0 has 13 values. Its upper values 2130968921, 922, 924, 925 and 927 appear in p5, which
        // also holds 2130968923 and 2130968926, the two values j0 skips.
        j0 = new int[]{16843071, 16843072, 2130968740, 2130968741, 2130968742, 2130968744, 2130968745, 2130968746,
                2130968921, 2130968922, 2130968924, 2130968925, 2130968927};
        l0 = new int[]{2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755,
                2130968756, 2130968757, 2130968758};
        n0 = new int[]{16843016, 2130968761, 2130968762, 2130968763};
        // o0 has 42 values. The first seven are in the lower band, starting at 16842804, and the
        // rest are in the upper band up to 2130969851.
        o0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968767, 2130968768,
                2130968772, 2130968773, 2130968776, 2130968777, 2130968778, 2130968780, 2130968781, 2130968782,
                2130968783, 2130968784, 2130968785, 2130968786, 2130968791, 2130968792, 2130968793, 2130968795,
                2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130969071,
                2130969184, 2130969198, 2130969202, 2130969619, 2130969666, 2130969674, 2130969684, 2130969836,
                2130969851};
        e1 = new int[]{2130968766, 2130968787, 2130968788, 2130968789, 2130969663, 2130969696, 2130969697};
        f1 = new int[]{2130969221, 2130969223, 2130969224};
        g1 = new int[]{2130968814, 2130968817};
        j1 = new int[]{2130968815, 2130969429, 2130969664};
        // n1 holds 24 values, all in the upper band. Unit steps run from 2130969085 to 2130969092.
        n1 = new int[]{2130968829, 2130968830, 2130968831, 2130968928, 2130969085, 2130969086, 2130969087, 2130969088,
                2130969089, 2130969090, 2130969091, 2130969092, 2130969100, 2130969166, 2130969454, 2130969652,
                2130969654, 2130969734, 2130969885, 2130969887, 2130969888, 2130969895, 2130969898, 2130969901};
        o1 = new int[]{2130969281, 2130969282};
        // p1 starts with 16843173, which also opens g2 and is the third value of K4.
        p1 = new int[]{16843173, 16843551, 16844359, 2130968628, 2130969267};
        q1 = new int[]{16843015, 2130968728, 2130968738, 2130968739};
        // r1 has 124 values, the first 27 in the lower band. In the upper band it runs unbroken
        // from 2130969283 to 2130969328 and then jumps to 2130969330. s1, u1 and o2 make the same
        // jump past 2130969329, which w1 holds instead.
        r1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968636,
                2130968685, 2130968686, 2130968687, 2130968760, 2130968910, 2130968911, 2130969034, 2130969134,
                2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142,
                2130969143, 2130969144, 2130969145, 2130969146, 2130969148, 2130969149, 2130969150, 2130969151,
                2130969152, 2130969174, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288,
                2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296,
                2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304,
                2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312,
                2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320,
                2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328,
                2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337,
                2130969338, 2130969341, 2130969346, 2130969519, 2130969520, 2130969565, 2130969572, 2130969579,
                2130969595, 2130969596, 2130969597, 2130969928, 2130969930, 2130969932, 2130969952};
        // s1 has 115 values, 25 in the lower band. Besides the run it shares with r1, it adds
        // 2130969342, which r1 and u1 do not hold, and it ends at 2130969346.
        s1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
                16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
                16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968685, 2130968686, 2130968687,
                2130968760, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968907, 2130968910,
                2130968911, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140,
                2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969148, 2130969149,
                2130969150, 2130969151, 2130969152, 2130969174, 2130969275, 2130969283, 2130969284, 2130969285,
                2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293,
                2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301,
                2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309,
                2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317,
                2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325,
                2130969326, 2130969327, 2130969328, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334,
                2130969335, 2130969336, 2130969337, 2130969338, 2130969341, 2130969342, 2130969346};
        t1 = new int[]{2130968913, 2130969578};
        // u1 has 122 values, 29 in the lower band, including 16843189 and 16843190, which r1
        // lacks. Its upper run skips 2130969301 and 2130969324 as well as 2130969329.
        u1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                2130968633, 2130968636, 2130968685, 2130968686, 2130968687, 2130968760, 2130968906, 2130968910,
                2130968911, 2130969016, 2130969034, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138,
                2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146,
                2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969174, 2130969283, 2130969284,
                2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292,
                2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300,
                2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309,
                2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317,
                2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969325, 2130969326,
                2130969327, 2130969328, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335,
                2130969336, 2130969337, 2130969338, 2130969341, 2130969346, 2130969519, 2130969520, 2130969565,
                2130969572, 2130969579, 2130969597, 2130969930, 2130969932};
        v1 = new int[]{2130969266, 2130969732};
        // w1 has seven values: 16842931, then 2130969278, 279, 280, 329, 339 and 340. 2130969329,
        // 339 and 340 are values that the long run in r1 passes over.
        w1 = new int[]{16842931, 2130969278, 2130969279, 2130969280, 2130969329, 2130969339, 2130969340};
        x1 = new int[]{2130968643, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969002,
                2130969003, 2130969004, 2130969467};
        y1 = new int[]{2130968641, 2130968642, 2130968684, 2130968837, 2130969039, 2130969171, 2130969704, 2130969857};
        z1 = new int[]{2130969055};
        A1 = new int[]{2130968828, 2130969055, 2130969093, 2130969094, 2130969184, 2130969684, 2130969688};
        B1 = new int[]{2130968688, 2130968689};
        E1 = new int[]{16842766, 2130968665, 2130968666, 2130968703, 2130969055, 2130969071, 2130969108, 2130969109,
                2130969184, 2130969196, 2130969453, 2130969589, 2130969619, 2130969666, 2130969674, 2130969684,
                2130969940};
        // U1 holds only 2130968688, which is also the first of the two values in B1.
        U1 = new int[]{2130968688};
        W1 = new int[]{2130969255, 2130969354};
        X1 = new int[]{2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162};
        Y1 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969153, 2130969163, 2130969164, 2130969165,
                2130969937};
        Z1 = new int[]{16843017, 16843264, 2130969169};
        // d2 has three values. e2 has the same values minus the middle one, 16842960, so the two
        // arrays differ in both length and content.
        d2 = new int[]{16842755, 16842960, 16842961};
        e2 = new int[]{16842755, 16842961};
        f2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        g2 = new int[]{16843173, 16844052};
        h2 = new int[]{2130968630, 2130968700, 2130968722, 2130968929, 2130968990, 2130969213, 2130969214, 2130969215,
                2130969216, 2130969546, 2130969633, 2130969639, 2130969649, 2130969954};
        i2 = new int[]{2130969398, 2130969399, 2130969400, 2130969549, 2130969551, 2130969552, 2130969554, 2130969556};
        // j2 has 19 values. It starts with ten consecutive values, 16843551 to 16843560. J7 holds
        // nine of these, all but the first. k2 and m2 skip 16843552 and 16843553 from the same
        // run.
        j2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130968994, 2130969170, 2130969519, 2130969521, 2130969928, 2130969930,
                2130969932};
        // k2 and m2 each hold 21 values and share their first 16. They differ only at the end: k2
        // ends 2130969956 through 2130969960, while m2 ends 2130969955 through 2130969959. So
        // 2130969960 is only in k2 and 2130969955 only in m2.
        k2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968994, 2130969170, 2130969519, 2130969521, 2130969930, 2130969932, 2130969956,
                2130969957, 2130969958, 2130969959, 2130969960};
        l2 = new int[]{2130968994, 2130969034, 2130969170, 2130969264, 2130969521, 2130969565, 2130969567, 2130969568,
                2130969569, 2130969570, 2130969698, 2130969930};
        m2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968994, 2130969170, 2130969519, 2130969521, 2130969930, 2130969932, 2130969955,
                2130969956, 2130969957, 2130969958, 2130969959};
        n2 = new int[]{2130969170, 2130969521, 2130969522, 2130969523, 2130969538, 2130969540, 2130969541, 2130969934,
                2130969935, 2130969936, 2130969949, 2130969950, 2130969951};
        // o2 reuses the lower-band start of r1, with 16842948 and 16842996 onward, and most of its
        // long upper run. It then ends with four values not in that run: 2130969452, 2130969457,
        // 2130969468 and 2130969472.
        o2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                2130968685, 2130968686, 2130968687, 2130968760, 2130968910, 2130968911, 2130969174, 2130969283,
                2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291,
                2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299,
                2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307,
                2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315,
                2130969316, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324,
                2130969325, 2130969326, 2130969327, 2130969328, 2130969330, 2130969331, 2130969332, 2130969333,
                2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969341, 2130969346, 2130969452,
                2130969457, 2130969468, 2130969472};
        p2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969021, 2130969026, 2130969458, 2130969682};
        q2 = new int[]{16842931, 16842996, 16842997, 16843137};
        r2 = new int[]{2130969217, 2130969222, 2130969924};
        s2 = new int[]{16843436, 16843437};
        t2 = new int[]{2130968658, 2130968659, 2130968660, 2130968661, 2130968665};
        z2 = new int[]{2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406};
        A2 = new int[]{16843296, 16843916, 2130969047, 2130969691, 2130969692, 2130969693, 2130969694};
        I2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968665, 2130968666, 2130968938,
                2130969055, 2130969197, 2130969199, 2130969200, 2130969201, 2130969203, 2130969204, 2130969619,
                2130969666, 2130969674, 2130969735, 2130969736, 2130969900};
        d3 = new int[]{16842766, 2130968765, 2130969663, 2130969697};
        i3 = new int[]{16843277, 2130968665, 2130969005, 2130969006, 2130969007, 2130969008, 2130969534, 2130969602,
                2130969971, 2130969972, 2130969973};
        s3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969236, 2130969248, 2130969249, 2130969256,
                2130969257, 2130969262};
        D3 = new int[]{16843237, 2130968743, 2130968767, 2130968769, 2130968770, 2130968771, 2130968772, 2130969619,
                2130969666, 2130969674, 2130969726, 2130969735, 2130969736};
        O3 = new int[]{16843015, 2130968728, 2130968730, 2130968732, 2130968733, 2130968738, 2130968759, 2130968774,
                2130969072, 2130969079, 2130969942};
        Z3 = new int[]{2130969727, 2130969728};
        a4 = new int[]{2130969022, 2130969024, 2130969025, 2130969027, 2130969273};
        f4 = new int[]{2130968738, 2130969942};
        // i4 is just the pair 2130969666 and 2130969674. The same two values also sit next to each
        // other in I, J, o0, E1, I2, D3, M4, N4, p5, q5, y5 and i6.
        i4 = new int[]{2130969666, 2130969674};
        l4 = new int[]{2130969861, 2130969862, 2130969863, 2130969864, 2130969919, 2130969920, 2130969921};
        // m4 and q4 differ only in their first value, 16843958 and 16842804 respectively. Both end
        // with 16844159 and 2130969353.
        m4 = new int[]{16843958, 16844159, 2130969353};
        q4 = new int[]{16842804, 16844159, 2130969353};
        u4 = new int[]{2130968665, 2130968816, 2130969265};
        v4 = new int[]{2130969372, 2130969374, 2130969528, 2130969745, 2130969886};
        B4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        // C4 has 23 values, 13 in the lower band. It shares 16842766, 16842960, 16843156, 16843230
        // and 16843231 with B4 but not B4's last value, 16843232.
        C4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968629, 2130968914,
                2130969203, 2130969204, 2130969536, 2130969680, 2130969909};
        D4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969587, 2130969738};
        E4 = new int[]{2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478};
        F4 = new int[]{2130968633, 2130968636, 2130969034, 2130969518, 2130969520, 2130969565, 2130969595, 2130969596,
                2130969597, 2130969930};
        G4 = new int[]{2130969539, 2130969542};
        H4 = new int[]{2130968639, 2130968991, 2130969275, 2130969479, 2130969519, 2130969685};
        I4 = new int[]{2130969009, 2130969276};
        J4 = new int[]{2130969788, 2130969789, 2130969790};
        K4 = new int[]{16843093, 16843097, 16843173, 2130969397, 2130969666};
        L4 = new int[]{2130968614, 2130968665, 2130969055, 2130969234, 2130969235, 2130969240, 2130969241, 2130969245,
                2130969246, 2130969247, 2130969259, 2130969260, 2130969261, 2130969262, 2130969270, 2130969459};
        M4 = new int[]{2130969177, 2130969243, 2130969461, 2130969549, 2130969554, 2130969556, 2130969666, 2130969674};
        // N4 has 36 values: four in the lower band, then 32 from 2130968706 to 2130969910. It
        // shares 2130969024 and 2130969025 with a4.
        N4 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968706, 2130969024, 2130969025, 2130969045,
                2130969055, 2130969177, 2130969235, 2130969237, 2130969239, 2130969240, 2130969241, 2130969242,
                2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254,
                2130969258, 2130969260, 2130969262, 2130969263, 2130969459, 2130969666, 2130969674, 2130969739,
                2130969740, 2130969741, 2130969742, 2130969910};
        O4 = new int[]{2130968813, 2130969787};
        P4 = new int[]{2130968645, 2130969031, 2130969032, 2130969033, 2130969352, 2130969448, 2130969456, 2130969524,
                2130969532, 2130969544, 2130969632, 2130969708, 2130969709, 2130969710, 2130969711, 2130969712,
                2130969911, 2130969912, 2130969913};
        Q4 = new int[]{16843126, 16843465, 2130969545};
        R4 = new int[]{2130969723};
        S4 = new int[]{16842972, 16843551, 2130969317, 2130969519, 2130969952};
        T4 = new int[]{2130969429};
        V4 = new int[]{2130969470, 2130969943};
        W4 = new int[]{2130969548, 2130969555};
        X4 = new int[]{16842948, 16842987, 16842993, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117,
                2130969277, 2130969618, 2130969703, 2130969714};
        Z4 = new int[]{2130969227};
        a5 = new int[]{2130968695};
        c5 = new int[]{16842804, 16843087, 16843088, 2130968665, 2130969010, 2130969012, 2130969055, 2130969167,
                2130969185, 2130969528, 2130969735, 2130969736, 2130969884};
        d5 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968634, 2130968635,
                2130968647, 2130968654, 2130968665, 2130968818, 2130968904, 2130969011, 2130969173, 2130969177,
                2130969185, 2130969207, 2130969274, 2130969598, 2130969599, 2130969655, 2130969656, 2130969657,
                2130969743, 2130969752, 2130969941, 2130969953};
        e5 = new int[]{2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968939, 2130968940, 2130968941,
                2130968942, 2130968943};
        p5 = new int[]{2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130969666,
                2130969674, 2130969735, 2130969736};
        q5 = new int[]{16843039, 16843040, 16843840, 2130968665, 2130968690, 2130968932, 2130969666, 2130969674};
        w5 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969175, 2130969176, 2130969268, 2130969269,
                2130969471, 2130969858, 2130969859, 2130969860, 2130969865, 2130969866, 2130969867, 2130969871,
                2130969872, 2130969873, 2130969874, 2130969875, 2130969879, 2130969880, 2130969881, 2130969915,
                2130969916, 2130969917, 2130969922, 2130969923, 2130969924};
        x5 = new int[]{2130969700, 2130969701, 2130969702};
        y5 = new int[]{16843039, 2130968612, 2130968637, 2130968662, 2130968665, 2130968666, 2130969055, 2130969449,
                2130969666, 2130969674};
        J5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969582};
        K5 = new int[]{16842960, 2130968912};
        L5 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // M5 holds only 16843161, the same single value that i and j also contain.
        M5 = new int[]{16843161};
        N5 = new int[]{2130969013};
        O5 = new int[]{16843044, 16843045, 16843074, 2130969686, 2130969707, 2130969754, 2130969755, 2130969757,
                2130969868, 2130969869, 2130969870, 2130969914, 2130969926, 2130969927};
        // P5 holds only 2130969942, which is also the last value of O3 and of f4.
        P5 = new int[]{2130969942};
        Q5 = new int[]{16842754, 16842994, 16843087};
        R5 = new int[]{2130969758, 2130969759, 2130969760, 2130969761, 2130969762, 2130969763, 2130969764, 2130969765,
                2130969766, 2130969767, 2130969768, 2130969769, 2130969770, 2130969771, 2130969772, 2130969773,
                2130969774, 2130969775, 2130969776, 2130969777, 2130969778, 2130969779, 2130969781, 2130969782,
                2130969784, 2130969785, 2130969786};
        // S5 has 16 values: 12 in the lower band from 16842901 to 16844165, then four in the upper
        // band.
        S5 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                16843108, 16843692, 16844165, 2130969154, 2130969164, 2130969791, 2130969846};
        g6 = new int[]{2130969841};
        // i6 has 74 values: seven in the lower band starting at 16842766, then 67 in the upper
        // band ending at 2130969751.
        i6 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968711, 2130968712,
                2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720,
                2130968721, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968992,
                2130968993, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067,
                2130969068, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969080,
                2130969081, 2130969084, 2130969179, 2130969180, 2130969181, 2130969182, 2130969188, 2130969189,
                2130969190, 2130969191, 2130969560, 2130969561, 2130969562, 2130969563, 2130969564, 2130969575,
                2130969576, 2130969577, 2130969584, 2130969585, 2130969586, 2130969666, 2130969674, 2130969716,
                2130969717, 2130969718, 2130969719, 2130969720, 2130969721, 2130969722, 2130969749, 2130969750,
                2130969751};
        D7 = new int[]{16842804, 2130969069, 2130969070};
        // H7 has 30 values: 16842927 and 16843072, then 28 in the upper band. These include
        // 2130969885, which a and n1 also hold.
        H7 = new int[]{16842927, 16843072, 2130968729, 2130968826, 2130968827, 2130968915, 2130968916, 2130968917,
                2130968918, 2130968919, 2130968920, 2130969371, 2130969373, 2130969450, 2130969459, 2130969526,
                2130969527, 2130969582, 2130969744, 2130969746, 2130969747, 2130969885, 2130969889, 2130969890,
                2130969891, 2130969892, 2130969893, 2130969894, 2130969896, 2130969897};
        I7 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968665, 2130969683};
        // J7 has 12 values: 16843552 to 16843560, then 16843770, 16843840 and 2130969928. The last
        // three also occur in r1 and j2.
        J7 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130969928};
        K7 = new int[]{16842960, 2130968653, 2130968908, 2130968909, 2130969050, 2130969276, 2130969516, 2130969565,
                2130969715, 2130969929, 2130969931};
        L7 = new int[]{2130968912, 2130969611, 2130969612, 2130969613, 2130969614};
        M7 = new int[]{16842752, 16842970, 2130969550, 2130969553, 2130969856};
        N7 = new int[]{16842964, 2130968665, 2130968666};
        // O7 holds only 16842948. That value is also the first of r1, s1, u1, o2 and X4, and the
        // second of p2.
        O7 = new int[]{16842948};
        // P7 is the last array assigned. Its three lower-band values, 16842960, 16842994 and
        // 16842995, end the static block, after which every array field holds its array.
        P7 = new int[]{16842960, 16842994, 16842995};
    }
}
