package com.synenex.dudustory.data;

/**
 * Order created for an album; its id is checked out to get a Payment.
 */
public class Order {
    public int id;
}
