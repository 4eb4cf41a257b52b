package com.dorvetec.ohbike.staticinfo;

/**
 * Constants only, fixed at compile time.
 */
public class PaymentStatic {
    // Recharge type sent with a plain top-up.
    public static final String PAYMENT_TYPE_NORMAL = "normal";
}
