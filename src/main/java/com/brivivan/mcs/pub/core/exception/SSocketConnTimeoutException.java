/*
 * Socket timeout exception whose message gains a fixed prefix and whose no-argument
 * printStackTrace also logs an error line through commons-logging after printing.
 */
package com.brivivan.mcs.pub.core.exception;

import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSocketConnTimeoutException extends SocketTimeoutException {

  private static final long serialVersionUID = 1L;

  private static Log log = LogFactory.getLog(SSocketConnTimeoutException.class);

  public SSocketConnTimeoutException() { 
    super();
  }

  public SSocketConnTimeoutException(String ems) {
    super(ems);
  }

  @Override
  public String getMessage() {
    // With the no-argument constructor the parent message is null, so the returned text ends in
    // the word null.
    String errorMsg = super.getMessage();
    return new StringBuilder("SSocketConnTimeoutException[连接超时异常 ]:").append(errorMsg).toString();
  }

  @Override
  public void printStackTrace() {
    super.printStackTrace();
    log.error("SSocketConnTimeoutException[连接超时异常]");
  }
}
