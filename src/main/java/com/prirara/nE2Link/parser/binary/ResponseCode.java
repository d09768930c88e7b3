/*
 * Outcomes a response can carry; the requests themselves set NOT_CONNECTED, NO_RESPONSE and
 * INVALID_RESPONSE.
 */
package com.prirara.nE2Link.parser.binary;

public enum ResponseCode {
    NO_RESPONSE,
    INVALID_RESPONSE,
    NOT_CONNECTED,
    ERROR,
    OK;
}
