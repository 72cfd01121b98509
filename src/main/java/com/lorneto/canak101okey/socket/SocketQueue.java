/*
 * Single consumer thread for one SocketConnection. It takes Messages from an unbounded blocking
 * queue in FIFO order and passes READ items to handleResponse and SEND items to writeToSocket, so
 * parsing and writes share this one thread.
 */
package com.lorneto.canak101okey.socket;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

class SocketQueue extends Thread {

    private final LinkedBlockingQueue<Message<String>> queue;
    private SocketConnection client;
    /**
     * Volatile because stopQueue writes it from another thread.
     */
    private volatile boolean running;

    SocketQueue(SocketConnection client) {
        this.client = client;
        queue = new LinkedBlockingQueue<Message<String>>();
    }

    void startQueue() {
        running = true;
        start();
    }

    void stopQueue() {
        running = false;
        // The interrupt wakes a blocked take; items still queued are then never processed.
        interrupt();
    }

    /**
     * put on an unbounded LinkedBlockingQueue does not block.
     */
    void enqueue(Message data) {
        try {
            queue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void enqueueSafe(Message data) {
        try {
            queue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // After stopQueue, take throws InterruptedException, which is caught, and the loop then
        // exits on the cleared flag.
        while (running){
            try {
                Message message = queue.take();
                if(message.direction == Message.Direction.READ){
                    Log.d("QUEUE_SOCKET_READ", (String) message.data);
                    client.handleResponse((String) message.data);
                }
                else {
                    Log.d("QUEUE_SOCKET_SEND", (String) message.data);
                    client.writeToSocket((String) message.data);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
