package com.huawei.hms.common;

/**
 * Stand-in for the HMS SDK's call failure (not served).
 */
public class ApiException extends Exception {
}
