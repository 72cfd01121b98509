/*
 * Empty base type shared by parsed payload classes, so SocketResponseItem can hold any of them.
 */
package com.lorneto.canak101okey.models;

public class SocketResponseInnerItem {
}
