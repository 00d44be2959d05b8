/*
 * Unchecked counterpart of McsException: it holds an optional ExProcess set through setProcess and
 * runs it first in each of the three printStackTrace overloads, then prints the usual trace.
 */
package com.brivivan.mcs.pub.core.exception;

import com.brivivan.mcs.pub.core.exprocess.ExProcess;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * 自定义运行期异常 不需要try catch
 *
 * 打印堆栈时会先执行设置的异常回调处理
 *
 */
public class McsRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setProcess is called, and while null, printing behaves like a plain
     * RuntimeException.
     */
    private ExProcess process;

    public ExProcess getProcess() {
	return process;
    }

    public void setProcess(ExProcess process) {
	this.process = process;
    }

    public McsRuntimeException() {
	super();
    }

    public McsRuntimeException(String message) {
	super(message);
    }

    public McsRuntimeException(Throwable e) {
	super(e);
    }

    public McsRuntimeException(String message, Throwable e) {
	super(message, e);
    }

    @Override
    public void printStackTrace() {
	if (process != null) {
	    process.doProcess();
	}
	super.printStackTrace();
    }

    @Override
    public void printStackTrace(PrintStream s) {
	if (process != null) {
	    process.doProcess();
	}
	super.printStackTrace(s);
    }

    @Override
    public void printStackTrace(PrintWriter s) {
	// If doProcess throws, the trace is never printed, because the super call comes after it.
	if (process != null) {
	    process.doProcess();
	}
	super.printStackTrace(s);
    }
}
