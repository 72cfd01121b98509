/*
 * Pairs a payload with a direction that tells the queue thread whether to write it out or handle
 * it as received data.
 */
package com.lorneto.canak101okey.socket;

public class Message<T> {

    public final T data;
    public final Direction direction;

    enum Direction {
        SEND,
        READ,
    }

    public Message(T data, Direction direction) {
        this.data = data;
        this.direction = direction;
    }
}
