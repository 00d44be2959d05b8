/*
 * Checked exception that can carry an ExProcess callback, and each printStackTrace overload runs
 * that callback, when one is set, before printing the trace. No constructor takes a callback, so
 * it must be attached afterwards through setProcess.
 */
package com.brivivan.mcs.pub.core.exception;

import com.brivivan.mcs.pub.core.exprocess.ExProcess;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * 自定义异常
 *
 */
public class McsException extends Exception {

    private static final long serialVersionUID = 1L;

    private ExProcess process;

    public ExProcess getProcess() {
	return process;
    }

    public void setProcess(ExProcess process) {
	this.process = process;
    }

    public McsException() {
	super();
    }

    public McsException(String message) {
	super(message);
    }

    public McsException(Throwable e) {
	super(e);
    }

    public McsException(String message, Throwable e) {
	super(message, e);
    }

    @Override
    public void printStackTrace() {
	// Only printing runs the callback, not throwing or getMessage, and it runs again on every
	// print.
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
	if (process != null) {
	    process.doProcess();
	}
	super.printStackTrace(s);
    }
}
