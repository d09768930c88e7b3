/*
 * A final holder class that declares no fields or methods and cannot be subclassed.
 */
package com.prirara.ifnetclient.model;

public final class SlotUtilities
{
}
