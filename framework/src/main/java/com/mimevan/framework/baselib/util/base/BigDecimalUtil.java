/*
 * Formats a BigDecimal as plain decimal text with a fixed minimum number of fraction digits and no
 * grouping separators.
 */
package com.mimevan.framework.baselib.util.base;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 
 * <p>
 *  Description: decimal Utils
 * </p>
 * 
 */
public class BigDecimalUtil {
	
    /**
     * <p>获取两位小数的string</p>
     */
    public static String getTwoNumberOfPoint(BigDecimal bg) {
        // The pattern keeps two to three fraction digits, so 1.5 gives "1.50" and 0 gives "0.00".
        return new DecimalFormat("###0.00#").format(bg);
    }
    
    /**
     * <p>四位小数</p>
     */
    public static String getFourNumberOfPoint(BigDecimal bg) {
        // Keeps four to five fraction digits, so 2 gives "2.0000".
        return new DecimalFormat("###0.0000#").format(bg);
    }

}
