/*
 * Integer error codes, numbered from 10000, that tell generic, connection, timeout and JSON
 * failures apart.
 */
package com.cy.kindergarten.base;

public class ExceptionCode {
    public static final int EXCEPTION = 10000;
    public static final int HTTP_HOST_CONNECT_EXCEPTION = 10001;
    public static final int CONNNECT_TIMEOUT_EXCEPTION = 10002;
    public static final int SOCKET_TIMEOUT_EXCEPTION = 10003;
    public static final int JSON_EXCEPTION = 10010;
}
