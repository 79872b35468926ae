package com.ixronor.partner.main.bean;

/**
 * 描述：各种消息集
 */
public class AllKindsNews {
}
