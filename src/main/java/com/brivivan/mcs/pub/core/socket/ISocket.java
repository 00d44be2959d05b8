package com.brivivan.mcs.pub.core.socket;

import com.brivivan.mcs.pub.core.exception.SSocketConnTimeoutException;
import com.brivivan.mcs.pub.core.exception.SSocketException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Transport contract: connect once, then write and read; every failure surfaces as one of the two
 * socket exceptions.
 */
public interface ISocket {

  /**
   * Shared logger that implementations use through the interface constant.
   */
  public static Log log = LogFactory.getLog(ISocket.class);

  /**
   * 连接制定地址的建立 可捕获的异常为超时(SSocketConnTimeoutException[连接超时异常]) 或其它异常(SSocketException[通讯异常])
   *
   * @param hostName
   * @param port
   * @param timeoutSeconds 单位为秒
   * @throws SSocketConnTimeoutException
   * @throws SSocketException
   */
  public void connect(String hostName, int port, int timeoutSeconds) throws SSocketConnTimeoutException, SSocketException;
  /**
   * 阻塞方法
   * 读取返回的数据
   * 可捕获的异常为
   * SSocketException[通讯异常]
   *
   * @throws SSocketException
   */
  public byte[] read() throws SSocketException;
  /**
   * 写入数据
   * 可捕获的异常为
   * SSocketException[通讯异常]
   *
   * @param data
   * @param isFlush
   * @throws SSocketException
   */
  public void write(byte[] data, boolean isFlush) throws SSocketException;
  /**
   * 关闭通道
   * 可捕获的异常为
   * SSocketException[通讯异常]
   *
   * @throws SSocketException
   */
  public void close() throws SSocketException;
  /**
   * 判断是否已经关闭
   * @return
   * @throws SSocketException
   */
  public boolean isClose() throws SSocketException;

}
