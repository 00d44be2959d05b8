/*
 * UDP implementation of ISocket: connect opens a fresh local DatagramSocket and keeps the target
 * address, write sends one datagram there, read blocks for one datagram and returns a copy of its
 * bytes, and close shuts the socket. With the no-argument constructor, connect must run first,
 * since until then write does nothing and read fails with SSocketException. Failures in these four
 * methods are rethrown as SSocketException.
 */
package com.brivivan.mcs.pub.core.socket.impl;

import com.brivivan.mcs.pub.core.exception.SSocketConnTimeoutException;
import com.brivivan.mcs.pub.core.exception.SSocketException;
import com.brivivan.mcs.pub.core.socket.ISocket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class IOUdpSocket implements ISocket{

    private DatagramSocket dataSocket;

    private DatagramPacket dataPacket;

    /**
     * Set only by connect, so a socket handed to the constructor leaves write without a target
     * address.
     */
    private InetSocketAddress socketAddress = null;

    public IOUdpSocket(){}
    public IOUdpSocket(DatagramSocket dataSocket){
        this.dataSocket = dataSocket;
    }
    @Override
    public void close() throws SSocketException {
        try {
            if(dataSocket!=null){
                if(!dataSocket.isClosed()){
                    dataSocket.close();
                }
            }
        }catch (Exception e){
            SSocketException se = new SSocketException(e.getMessage());
            log.error(new StringBuilder("udp Socket 中关闭通讯通道失败:").append(e.getMessage()).toString());
            throw se;
        }
    }
    @Override
    public void connect(String hostName, int port, int timeoutSeconds)
            throws SSocketConnTimeoutException, SSocketException {
        try {
            // UDP has no handshake: connect only closes any socket held before, opens a local socket
            // and resolves the target, and reaching the peer is never checked.
            close();
            dataSocket = new DatagramSocket();
            socketAddress = new InetSocketAddress(InetAddress.getByName(hostName), port);
            // The timeout is given in seconds and bounds receive: 45 becomes 45000 ms, so read
            // fails after 45 s without a datagram, and 0 waits forever.
            dataSocket.setSoTimeout(timeoutSeconds * 1000);
        } catch (IOException ioe) {
            SSocketException ese = new SSocketException(ioe.getMessage());
            ese.printStackTrace();
            throw ese;
        } catch (Exception e) {
            SSocketException se = new SSocketException(e.getMessage());
            se.printStackTrace();
            throw se;
        }
    }
    @Override
    public boolean isClose() throws SSocketException {
        // Throws NullPointerException, not SSocketException, while no socket exists yet.
        return dataSocket.isClosed();
    }
    @Override
    public byte[] read() throws SSocketException {
        byte[] retdata = null;
        try {
            // receive cuts a datagram longer than 10240 bytes to that size, and the copy trims the
            // buffer to the length received, so 12 bytes in gives a 12-byte array.
            byte[] data=new byte[10240];
            dataPacket=new DatagramPacket(data,data.length);
            dataSocket.receive(dataPacket);
            int len=dataPacket.getLength();
            retdata=new byte[len];
            System.arraycopy(dataPacket.getData(), 0, retdata, 0, len);
        } catch (Exception e) {
            log.error(new StringBuilder("udp socket 读取数据出现异常:").append(e.getMessage()).toString());
            throw new SSocketException(e.getMessage());
        }
        return retdata;
    }
    @Override
    public void write(byte[] data, boolean flush) throws SSocketException {
        if(dataSocket!=null){
            try {
                dataPacket = new DatagramPacket(data,data.length,socketAddress);
                // With flush false the packet is built but never sent, so the data is dropped, not
                // queued.
                if(flush){
                    dataSocket.send(dataPacket);
                }
            } catch (Exception e) {
                log.error(new StringBuilder("udp socket 发送数据出现异常:").append(e.getMessage()).toString());
                throw new SSocketException(e.getMessage());
            }
        }
    }
    /**
     * Sends one string to a local UDP port and prints the reply, and read waits up to 45 seconds.
     */
    public static void main(String[] args) {
        try {
            ISocket socket = new IOUdpSocket();
            socket.connect("127.0.0.1", 3344, 45);
            String data = "小明你好，test123!!";
            socket.write(data.getBytes(), true);
            System.out.println(new String(socket.read()));
            socket.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
