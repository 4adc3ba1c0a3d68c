package com.baidu.input.network;

/** Told by AbsLinkHandler when a request ends and its tip is to be shown. */
public interface INetListener {
  void toUI(int netCode, Object data);
}
