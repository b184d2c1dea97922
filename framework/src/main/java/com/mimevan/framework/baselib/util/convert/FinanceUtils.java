/*
 * Converts an amount in yuan into a whole number of fen.
 */
package com.mimevan.framework.baselib.util.convert;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * @Description 金额换算
 */
public class FinanceUtils {

    /**
     * @return 元换算为分，四舍五入，如 12.345 元得 1235 分
     */
    public static int toFen(BigDecimal yuan) {
        // intValueExact throws ArithmeticException when the rounded amount no longer fits in an
        // int.
        return yuan.movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValueExact();
    }
}
