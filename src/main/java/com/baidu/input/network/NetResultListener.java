package com.baidu.input.network;

/** Gets an upload's result: code 0 with the server's text, or 1 with the error message. */
public interface NetResultListener {
  void result(int code, String text);
}
