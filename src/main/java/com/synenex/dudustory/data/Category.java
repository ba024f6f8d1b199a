/*
 * Holds one category's id, name and icon address from the API.
 */
package com.synenex.dudustory.data;

public class Category {
    public int id;
    public String name;
    public String icon_url;
}
