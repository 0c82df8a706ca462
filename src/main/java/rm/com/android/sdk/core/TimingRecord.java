/*
 * Plain holder of timing points. Setters and getters read and write the fields directly with no
 * checks, so callers choose the order, units and which points get filled.
 */
package rm.com.android.sdk.core;

/** The timing points of one placement, in ms. */
public class TimingRecord {

    /**
     * Double fields start at 0.0, so a point that was never set reads back as 0.
     */
    private double t0, t1, t2, t3, t4, t5, t6, t7, t8;

    public void setT0(double t) { t0 = t; }
    public void setT1(double t) { t1 = t; }
    public void setT2(double t) { t2 = t; }
    public void setT3(double t) { t3 = t; }
    public void setT4(double t) { t4 = t; }
    public void setT5(double t) { t5 = t; }
    public void setT6(double t) { t6 = t; }
    public void setT7(double t) { t7 = t; }

    public double getT0() { return t0; }
    public double getT1() { return t1; }
    public double getT2() { return t2; }
    public double getT3() { return t3; }
    public double getT4() { return t4; }
    public double getT5() { return t5; }
    public double getT6() { return t6; }
    public double getT7() { return t7; }
    public double getT8() { return t8; }
}
