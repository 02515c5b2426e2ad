package com.mividex.yunbox.cmd;

/**
 * A command sent to the YunBox: its op code and its payload.
 */
public interface ICommand {

	byte[] toBytes();

	byte getCommandCode();
}
