/*
 * Multiplies doubles through BigDecimal built from their decimal text, then converts the product
 * back to a double.
 */
package com.example.nagoya.utils;

import java.math.BigDecimal;

/**
 * Money arithmetic for the cart totals, done in decimal so that e.g. 0.1 x 3 gives 0.3 and
 * 12.5 x 3 gives 37.5 exactly (no binary floating-point error); rounding to cents is left to
 * the display.
 */
public class PriceCalculator {

    public static double multiply(double a, double b) {
        // valueOf uses Double.toString, so 0.1 is taken as exactly 0.1, not its binary
        // approximation.
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    /** Line total: unit price times quantity. */
    public static double calculate(double price, int qty) {
        // The quantity widens to double before the decimal multiply.
        return multiply(price, qty);
    }
}
