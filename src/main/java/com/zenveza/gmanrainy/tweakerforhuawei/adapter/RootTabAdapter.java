/*
 * Declares an empty RootTabAdapter class with no fields or methods.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.adapter;

public class RootTabAdapter {}
