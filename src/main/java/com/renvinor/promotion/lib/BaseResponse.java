package com.renvinor.promotion.lib;

/**
 * Derived by all response objects
 * 
 */
public class BaseResponse {
}
