package com.synenex.dudustory.data;

import java.util.List;

/**
 * Order created for an album; its id is checked out to get a Payment.
 */
public class Order {
    public int id;
    int amount;
    List<OrderItem> items;
    List<OrderDiscount> discounts;
}
