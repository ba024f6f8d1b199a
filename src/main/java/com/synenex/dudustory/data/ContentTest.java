package com.synenex.dudustory.data;

import java.io.Serializable;

/**
 * A content test the server assigns to a device; kept with the device, read by nothing yet.
 */
public class ContentTest implements Serializable {
}
