/*
 * Holds one linear coefficient pair, coe_k and coe_b, with an id, and defines eight int codes from
 * 0x31 to 0x38, named k and b for slots 1 to 4.
 */
package com.mitezo.uti120_mob.beans;

import java.io.Serializable;

public class CalibrationCoefficient implements Serializable {

    public static final long serialVersionUID = 1318824539146791008L;

    public int id;
    public float coe_k, coe_b;
    
    public static final int CODE_k1 = 0x31, CODE_b1 = 0x32;
    public static final int CODE_k2 = 0x33, CODE_b2 = 0x34;
    public static final int CODE_k3 = 0x35, CODE_b3 = 0x36;
    public static final int CODE_k4 = 0x37, CODE_b4 = 0x38;

}
