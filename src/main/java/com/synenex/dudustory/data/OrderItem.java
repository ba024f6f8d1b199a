package com.synenex.dudustory.data;

/**
 * One line of an order; item_type is ITEM_TYPE_ALBUM for album purchases.
 */
public class OrderItem {
    public static final int ITEM_TYPE_ALBUM = 1;
    int order_id;
    int item_type;
    int item_id;
    int count;
    int amount;
    String memo;
    int price;
}
