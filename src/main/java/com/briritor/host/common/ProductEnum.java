/*
 * Fixed set of product identifiers; declaration order sets each constant's ordinal.
 */
package com.briritor.host.common;

public enum  ProductEnum {
    FIMIAPP,X8S,X8H,X8M,X9,GH2;
}
