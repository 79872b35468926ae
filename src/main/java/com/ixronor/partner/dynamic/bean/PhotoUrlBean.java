/*
 * Declares an empty class with no fields or methods.
 */
package com.ixronor.partner.dynamic.bean;

public class PhotoUrlBean {
}
