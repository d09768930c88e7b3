package com.prirara.ifnetclient.comm;

/** 
 Empty HTTP headers placeholder.
*/
public class HttpHeaders
{
}
