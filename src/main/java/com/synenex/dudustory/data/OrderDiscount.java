package com.synenex.dudustory.data;

/**
 * Discount line on an order; field names are the JSON keys.
 */
public class OrderDiscount {
    int order_id;
    int type;
    int amount;
    String key;
    String memo;
}
