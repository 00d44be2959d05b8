/*
 * Socket exception that prefixes its message with a fixed label and logs an error line before the
 * no-argument printStackTrace prints.
 */
package com.brivivan.mcs.pub.core.exception;

import java.net.SocketException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSocketException extends SocketException {

  private static final long serialVersionUID = 1L;

  private static Log log = LogFactory.getLog(SSocketException.class);

  public SSocketException() {
    super();
  }

  public SSocketException(String ems) {
    super(ems);
  }

  @Override
  public String getMessage() {
    String errorMsg = super.getMessage();
    return new StringBuilder("SSocketException socket[通讯异常]: ").append(errorMsg).toString();
  }

  @Override
  public void printStackTrace() {
    // This logs before printing, while the timeout exception logs after. The overloads taking a
    // stream are not overridden and skip this log.
    log.error("SSocketException[通讯异常]");
    super.printStackTrace();
  }

}
