/*
 * Written in the form the aidl tool generates (there is no .aidl file in the tree).
 */
package jp.obdanor.simeji.aidl;
/** Reads and writes the keyboard settings in the process of the service that holds them. */
public interface IUpdateConfig extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements jp.obdanor.simeji.aidl.IUpdateConfig
{
/**
 * Interface token written first by every Proxy call and checked by every Stub case; both sides
 * must carry the same string or enforceInterface rejects the call.
 */
private static final java.lang.String DESCRIPTOR = "jp.obdanor.simeji.aidl.IUpdateConfig";
/** Construct the stub at attach it to the interface. */
public Stub()
{
// Registers this object under DESCRIPTOR so queryLocalInterface on its own binder finds it and
// asInterface skips the proxy.
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an jp.obdanor.simeji.aidl.IUpdateConfig interface,
 * generating a proxy if needed.
 */
public static jp.obdanor.simeji.aidl.IUpdateConfig asInterface(android.os.IBinder obj)
{
// A null binder yields null, so callers must check the result before use.
if ((obj==null)) {
return null;
}
// Same-process case: the binder is this Stub itself, so calls go straight to the implementation
// with no parcel marshalling.
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof jp.obdanor.simeji.aidl.IUpdateConfig))) {
return ((jp.obdanor.simeji.aidl.IUpdateConfig)iin);
}
// Another process owns the binder: each call is packed into parcels and sent through transact.
return new jp.obdanor.simeji.aidl.IUpdateConfig.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
/**
 * Runs on the service side: unpacks arguments in the exact order the Proxy wrote them, calls the
 * implementation and writes the result after a no-exception marker.
 */
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
// Answers the framework's interface query with the descriptor; no token check is done for it.
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_updateString:
{
// Throws if the caller wrote a different interface token, before any argument is read.
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
this.updateString(_arg0, _arg1);
reply.writeNoException();
return true;
}
case TRANSACTION_getString:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
java.lang.String _result = this.getString(_arg0, _arg1);
// Marker before the result: Proxy calls readException and only then readString, so swapping these
// lines would misalign the reply.
reply.writeNoException();
reply.writeString(_result);
return true;
}
case TRANSACTION_updateBoolean:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
boolean _arg1;
// Booleans travel as ints: any nonzero value reads as true, and Proxy writes 1 or 0.
_arg1 = (0!=data.readInt());
this.updateBoolean(_arg0, _arg1);
reply.writeNoException();
return true;
}
case TRANSACTION_getBoolean:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
boolean _arg1;
_arg1 = (0!=data.readInt());
boolean _result = this.getBoolean(_arg0, _arg1);
reply.writeNoException();
// The boolean result goes back as 1 or 0 for Proxy's 0!= test.
reply.writeInt(((_result)?(1):(0)));
return true;
}
case TRANSACTION_updateInt:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
int _arg1;
_arg1 = data.readInt();
this.updateInt(_arg0, _arg1);
reply.writeNoException();
return true;
}
case TRANSACTION_getInt:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
int _arg1;
_arg1 = data.readInt();
int _result = this.getInt(_arg0, _arg1);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_updatePlace:
{
data.enforceInterface(DESCRIPTOR);
int _arg0;
_arg0 = data.readInt();
// updatePlace is the only method taking no key; its single int is passed through as is.
this.updatePlace(_arg0);
reply.writeNoException();
return true;
}
case TRANSACTION_updateFloat:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
float _arg1;
_arg1 = data.readFloat();
this.updateFloat(_arg0, _arg1);
reply.writeNoException();
return true;
}
case TRANSACTION_getFloat:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
float _arg1;
_arg1 = data.readFloat();
float _result = this.getFloat(_arg0, _arg1);
reply.writeNoException();
reply.writeFloat(_result);
return true;
}
}
// Codes not listed here go to Binder's default handling, which answers none of these methods.
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements jp.obdanor.simeji.aidl.IUpdateConfig
{
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
return mRemote;
}
@Override public void updateString(java.lang.String key, java.lang.String value) throws android.os.RemoteException
{
// Parcels come from a pool and are returned by recycle in the finally block, even when transact or
// readException throws.
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(key);
_data.writeString(value);
// Flags 0 makes this a two-way call: the thread waits for the service's reply.
mRemote.transact(Stub.TRANSACTION_updateString, _data, _reply, 0);
// Rethrows here any exception the service side wrote into the reply; otherwise it reads past the
// no-exception marker.
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public java.lang.String getString(java.lang.String key, java.lang.String def) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
java.lang.String _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(key);
_data.writeString(def);
// Arguments were written key then default, the same order Stub's getString case reads them.
mRemote.transact(Stub.TRANSACTION_getString, _data, _reply, 0);
_reply.readException();
// The string follows the marker in the reply, so it is read only after readException.
_result = _reply.readString();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public void updateBoolean(java.lang.String key, boolean value) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(key);
// Encodes the boolean as 1 or 0 to match Stub's 0!= decoding.
_data.writeInt(((value)?(1):(0)));
mRemote.transact(Stub.TRANSACTION_updateBoolean, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public boolean getBoolean(java.lang.String key, boolean def) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
boolean _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(key);
_data.writeInt(((def)?(1):(0)));
mRemote.transact(Stub.TRANSACTION_getBoolean, _data, _reply, 0);
_reply.readException();
// Any nonzero int from the reply counts as true.
_result = (0!=_reply.readInt());
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public void updateInt(java.lang.String key, int value) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(key);
_data.writeInt(value);
mRemote.transact(Stub.TRANSACTION_updateInt, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public int getInt(java.lang.String key, int def) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(key);
// The default travels to the service, whose getInt decides when to return it.
_data.writeInt(def);
mRemote.transact(Stub.TRANSACTION_getInt, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public void updatePlace(int pos) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(pos);
mRemote.transact(Stub.TRANSACTION_updatePlace, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public void updateFloat(java.lang.String key, float value) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(key);
_data.writeFloat(value);
mRemote.transact(Stub.TRANSACTION_updateFloat, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public float getFloat(java.lang.String key, float def) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
float _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(key);
_data.writeFloat(def);
mRemote.transact(Stub.TRANSACTION_getFloat, _data, _reply, 0);
_reply.readException();
// Read with readFloat to match Stub's writeFloat; a mismatched read type would misread the reply.
_result = _reply.readFloat();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
}
/**
 * Transaction codes count up from FIRST_CALL_TRANSACTION in the order the methods are declared;
 * Stub and Proxy share these constants, so both ends must agree on them, and a peer built with
 * different numbers would dispatch to the wrong method.
 */
static final int TRANSACTION_updateString = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_getString = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
static final int TRANSACTION_updateBoolean = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_getBoolean = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
static final int TRANSACTION_updateInt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
static final int TRANSACTION_getInt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
static final int TRANSACTION_updatePlace = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
static final int TRANSACTION_updateFloat = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
static final int TRANSACTION_getFloat = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
}
/**
 * Each method may throw RemoteException when called through Proxy, for instance if the service
 * process has died.
 */
public void updateString(java.lang.String key, java.lang.String value) throws android.os.RemoteException;
public java.lang.String getString(java.lang.String key, java.lang.String def) throws android.os.RemoteException;
public void updateBoolean(java.lang.String key, boolean value) throws android.os.RemoteException;
/**
 * Getters pass a default so the caller names the fallback value; what the service returns for a
 * missing key depends on its implementation.
 */
public boolean getBoolean(java.lang.String key, boolean def) throws android.os.RemoteException;
public void updateInt(java.lang.String key, int value) throws android.os.RemoteException;
public int getInt(java.lang.String key, int def) throws android.os.RemoteException;
public void updatePlace(int pos) throws android.os.RemoteException;
public void updateFloat(java.lang.String key, float value) throws android.os.RemoteException;
public float getFloat(java.lang.String key, float def) throws android.os.RemoteException;
}
