/*
 * Carries newline-framed messages over one TCP connection. connect opens a fresh socket with a
 * timeout, write appends a line feed after each message, and read collects bytes up to the next
 * line feed. connect closes any earlier socket first, so one instance holds at most one open
 * connection. read and write need a prior successful connect, because they use the streams it
 * sets. Library failures leave as SSocketException, and a connect timeout leaves as
 * SSocketConnTimeoutException.
 */
package com.brivivan.mcs.pub.core.socket.impl;

import com.brivivan.mcs.pub.core.exception.SSocketConnTimeoutException;
import com.brivivan.mcs.pub.core.exception.SSocketException;
import com.brivivan.mcs.pub.core.socket.ISocket;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * TCP socket 按行收发：每次写入一行，读取一行
 */
public class IOLineSocket implements ISocket{

    /**
     * Null until the first connect, and replaced by each later connect.
     */
    private Socket socket;

    private InputStream in;

    private OutputStream out;

    /**
     * Does nothing when no socket was opened or it is already closed, so connect can call it
     * before every new connection.
     */
    @Override
    public void close() throws SSocketException {
        try {
            if(socket!=null){
                if(!socket.isClosed()){
                    socket.close();
                }
            }
        }catch (Exception e){
            // Only the message text of the cause is kept.
            SSocketException se = new SSocketException(e.getMessage());
            log.error(new StringBuilder("io Socket 中关闭通讯通道失败:").append(e.getMessage()).toString());
            throw se;
        }
    }
    @Override
    public void connect(String hostName, int port, int timeoutSeconds)
            throws SSocketConnTimeoutException, SSocketException {
        try {
            close();
            socket = new Socket();
            // The same seconds value bounds the connect and, through setSoTimeout, every later
            // blocking read. For example, 1 gives 1000 ms for each, and 0 makes both wait without
            // limit.
            socket.connect(new InetSocketAddress(hostName, port), timeoutSeconds * 1000);
            socket.setSoTimeout(timeoutSeconds * 1000);
            in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        } catch (SocketTimeoutException ste) {
            // A connect timeout gets its own exception type, so callers can tell it apart from
            // other connect failures.
            SSocketConnTimeoutException ese = new SSocketConnTimeoutException(ste.getMessage());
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
        return socket.isClosed();
    }
    @Override
    public byte[] read() throws SSocketException {
        try {
            // Blocks until a line end or the end of the stream; a timeout becomes SSocketException.
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            // Reads one byte at a time, so it relies on the BufferedInputStream set up in connect.
            while((b = in.read()) != '\n'){
                // End of stream with nothing gathered means the peer closed between messages and
                // is reported as an error. With bytes gathered, the partial last line is returned
                // as if it had ended with a line feed.
                if(b == -1){
                    if(line.size() == 0){
                        throw new EOFException("连接已被对方关闭");
                    }
                    break;
                }
                line.write(b);
            }
            // The line feed is never included, but a carriage return before it would stay in the
            // result.
            return line.toByteArray();
        } catch (Exception e) {
            // A read timeout arrives here as SocketTimeoutException and leaves as a plain
            // SSocketException, not the connect-timeout type.
            log.error(new StringBuilder("io socket 读取数据出现异常:").append(e.getMessage()).toString());
            throw new SSocketException(e.getMessage());
        }
    }
    @Override
    public void write(byte[] data, boolean flush) throws SSocketException {
        try {
            out.write(data);
            // The line feed is the frame end that read looks for, so data that itself holds a line
            // feed reaches the reader as more than one line.
            out.write('\n');
            // Flushing only when asked lets a caller batch several writes before one flush.
            if(flush){
                out.flush();
            }
        } catch (Exception e) {
            log.error(new StringBuilder("io socket 发送数据出现异常:").append(e.getMessage()).toString());
            throw new SSocketException(e.getMessage());
        }
    }
}
