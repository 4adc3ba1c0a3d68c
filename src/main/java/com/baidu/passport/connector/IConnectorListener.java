package com.baidu.passport.connector;

/**
 * Told of a connector's connect, disconnect and user info results.
 */
public interface IConnectorListener {

	public void onConnectSuccess(IConnector connector);

	public void onConnectFailure(IConnector connector, ConnectorError connectorError);

	public void onDisconnectSuccess(IConnector connector);

	public void onDisconnectFailure(IConnector connector, ConnectorError connectorError);

	public void onUserInfoChanged(IConnector connector);
}
