/*
 * Runs a background thread that accepts one TCP connection on port 10000 at the device's Wi-Fi
 * address and turns each 4-byte integer it receives into a key-down event for the input method.
 * The constructor resolves the address and binds the server socket. start sets the running flag
 * and launches the thread. run then accepts and reads until an I/O error or closeConnection ends
 * it. Key events and toasts go through mHandler, so they run on the thread that created this
 * object, not the reader thread.
 */
package com.talrabex.android.input.riyu.mashup;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.OpenWnnEvent;

public class WifiServer extends Thread { 
	private final static String TAG = "SimejiWifiServer";
	private String mIp;
	private Socket mSocket;
	private OpenWnn mWnn;
	private ServerSocket mServerSocket;
    /**
     * Created during construction, so it posts to the looper of the constructing thread, which
     * must have one.
     */
    final Handler mHandler = new Handler();
    /**
     * Written by closeConnection from other threads and read by the reader loop, hence volatile.
     */
    public volatile boolean sRun = false;
	
    public WifiServer(OpenWnn wnn){
		mWnn = wnn;
		WifiManager wim= (WifiManager)wnn.getSystemService(wnn.WIFI_SERVICE);
		WifiInfo wifiinfo= wim.getConnectionInfo();
		int intip = wifiinfo.getIpAddress();
		// getIpAddress keeps the first octet in the low byte, so 0x0101A8C0 becomes 192.168.1.1.
		byte[] addr = new byte[] { (byte) (intip >> 0 & 0xff),
		                           (byte) (intip >> 8 & 0xff),
		                           (byte) (intip >> 16 & 0xff),
		                           (byte) (intip >> 24 & 0xff) };
		mIp =( intip >> 0 & 0xff)  + "." +
        ( intip >> 8 & 0xff)  + "." +
        ( intip >> 16 & 0xff) + "." +
        ( intip >> 24 & 0xff);
		try {
			InetAddress address = InetAddress.getByAddress(addr);
			// Backlog of 5; if binding fails the field stays null and run exits at once.
			mServerSocket = new ServerSocket(10000,5,address);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setName("WifiServer");
	}
		
    @Override
	public void start(){
    	sRun = true;
		showMsg("Start WifiServer: " + mIp);
    	super.start();
	}
    
	@Override
	public void run() {
		InputStream in = null;
		
		if (mServerSocket == null){
			sRun = false;
			return;
		}
		try {
			mSocket = mServerSocket.accept();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		showMsg("Start WifiKeyboardServer");
		
		while(sRun){
			try {
				in = mSocket.getInputStream();
				DataInputStream dis = new DataInputStream(in);
				
				final int keyCode = dis.readInt();
				mHandler.post(new Runnable() {
                    public void run() {
            			KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN,keyCode);
                    	mWnn.onEvent(new OpenWnnEvent(ke));
                    }
                });
			} catch (IOException e) {
				e.printStackTrace();
				// sRun is already false when closeConnection caused the error, so the sockets are
				// not closed a second time.
				if (sRun){
					closeConnection();
				}
				break;
			}
		}
		// Closing the stream closes the socket, so it is only done once reading has ended
		if (in != null){
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void showMsg(final String msg){
		mHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(mWnn, msg, Toast.LENGTH_LONG).show();
            }
        });
	}
	public final boolean isRunning(){
		return sRun;
	}
	public void closeConnection(){
		sRun = false;
		if (mSocket != null){
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mSocket = null;
		
		if (mServerSocket != null){
			try {
				mServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mServerSocket = null;
		showMsg("Stop WifiKeyboardServer");
	}
}
