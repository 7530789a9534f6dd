/*
 * Provides the shared client side of synchronization with a SOAP web service, while subclasses
 * supply the full and incremental sync routines. Each login path builds a fresh random key
 * (treeDes) and nonce and sends them with the credentials, encrypted in public-key mode, to
 * "Login". It decrypts the reply and accepts it only if the second field echoes the nonce, then
 * takes the session ID and user ids from it. Later calls go through callAndEncode, which prepends
 * the session ID, encrypts every argument with treeDes, retries through call, and decrypts the
 * reply. The preferences file "geoindexuserdatas" keeps the username, the password's SHA1, ids and
 * mode for offline login. A daemon thread started by the constructor renews the session every 24
 * hours.
 */
package geox.geoindex.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import geox.geoindex.GeoIndexMobileActivity;
import geox.geoindex.MainApp;
import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.users.User;
import geox.geoindex.users.UserState;
import geox.geoindex.utils.Base64;
import geox.geoindex.utils.Consts;
import geox.geoindex.utils.Cryption;
import geox.geoindex.utils.GeoXHttpTransport;
import geox.geoindex.utils.GeoxUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import tables.LogedIn;

/**
 * Constructing an instance starts the session renewal thread immediately, so each instance should
 * be ended with stop().
 */
public abstract class SyncBase {

    private static final String TAG = "geoindex";

	/**
	 * Tells callers to switch to offline mode; both constructors also overwrite the static
	 * GeoIndexMobileActivity.offlineErrorMsg, so even creating one changes that shared message.
	 */
	public static class GoOfflineException extends Exception
	{
		private static final long serialVersionUID = -8464898754903568802L;

		/**
		 * These constants serve as exception messages in callAndEncode and as offlineErrorMsg
		 * values in callHTTPTransportNoExceptionHandler.
		 */
		public static final String SOCKET_TIMEOUT_EXCEPTION = "SOCKET_TIMEOUT_EXCEPTION";
		public static final String SOCKET_EXCEPTION = "SOCKET_EXCEPTION";

        public GoOfflineException(String message)
        {
            super(message);
            GeoIndexMobileActivity.offlineErrorMsg = "GoOfflineException\r\n" + message;
        }

        public GoOfflineException()
        {
            super();
            GeoIndexMobileActivity.offlineErrorMsg = "GoOfflineException";
        }
	}
	/**
	 * Thrown by callAndEncode when the server answers "INVALID_SESSION" (any letter case); its
	 * constructor also sets offlineErrorMsg.
	 */
	public static class InvalidSessionException extends Exception
	{
		private static final long serialVersionUID = -6920113537111521683L;

		public InvalidSessionException()
        {
            super();
            GeoIndexMobileActivity.offlineErrorMsg = "Invalid session exception";
        }
	}

	/**
	 * Runs login() on the owning instance; since that method is synchronized, a renewal waits for
	 * any login or logout in progress on the same object.
	 */
	private static class SessionUpdater extends Thread
	{
		private final SyncBase syncBase;

		SessionUpdater(SyncBase syncBase)
		{
			this.syncBase = syncBase;
		}

		@Override
		public void run()
		{
			// Periodically renews the session with a forced online login
			while (!isInterrupted())
			{
				// Sleeps 86,400,000 ms (24 hours) before every renewal, so the first renewal comes
				// a day after construction; an interrupt during the sleep ends the thread.
				try { Thread.sleep(1000L * 60 * 60 * 24); } catch (InterruptedException e) { return; }
				// This is a no-op unless the state is ONLINE_MODE and the current user has a
				// non-empty username and password.
				syncBase.login();
			}
		}
	}

	/**
	 * One row of the synchronization table, holding the row id, the table and element ids of the
	 * changed record, and the event time in epoch milliseconds.
	 */
	protected class SyncData {

		private Integer id = null;
		private String table_name = null;
		private Long element_id = null;
		private Long element_id2 = null;
		private Long event_time = null;

		public SyncData(Integer id, String table_name, Long element_id,Long element_id2, Long event_time) {

			this.id = id;
			this.table_name = table_name;
			this.element_id = element_id;
			this.element_id2 = element_id2;
			this.event_time = event_time;
		}
		/**
		 * event_time must be a String in GeoxUtils.iso8601FormatGMT format; on a ParseException
		 * the field stays null, and any non-String value throws ClassCastException. A Long
		 * argument selects the other constructor instead.
		 */
		public SyncData(Integer id, String table_name, Long element_id,Long element_id2, Object event_time) {

			this.id = id;
			this.table_name = table_name;
			this.element_id = element_id;
			this.element_id2 = element_id2;
			try
			{
				this.event_time = GeoxUtils.iso8601FormatGMT.parse((String)event_time).getTime();
			}catch(ParseException e){
			}
		}
		/**
		 * Reads a column-name map; id must be an Integer and element ids Longs or the casts fail,
		 * and an absent element_id2 leaves it null. An unparsable event_time leaves the field
		 * null.
		 */
		public SyncData(HashMap<String,Object> item) {

			id = (Integer)item.get("id");
			table_name = (String)item.get("table_name");
			element_id = (Long)item.get("element_id");
			if (item.get("element_id2") != null)
			{
				element_id2 = (Long)item.get("element_id2");
			}
			else
			{
				element_id2 = null;
			}
			try
			{
				event_time = GeoxUtils.iso8601FormatGMT.parse((String)item.get("event_time")).getTime();
			}catch(ParseException e){
			}
		}


		public Integer getId() {
			return id;
		}
		public void setId(Integer id) {
			this.id = id;
		}
		public String getTable_name() {
			return table_name;
		}
		public void setTable_name(String table_name) {
			this.table_name = table_name;
		}
		public Long getElement_id() {
			return element_id;
		}
		public void setElement_id(Long element_id) {
			this.element_id = element_id;
		}
		public Long getEvent_time() {
			return event_time;
		}
		public void setEvent_time(Long event_time) {
			this.event_time = event_time;
		}

		public void setElement_id2(Long element_id2) {
			this.element_id2 = element_id2;
		}
		public Long getElement_id2() {
			return element_id2;
		}

		@Override
		public String toString() {

			// Produces, for example, "5 - addresses | 12 | null | 1000" for id 5, element 12, no
			// second id and event time 1000.
			return id + " - " + table_name + " | " + element_id + " | " + element_id2 + " | " + event_time;
		}
	}

	/**
	 * Used both as the request namespace and as the prefix of the SOAP action, which is NAMESPACE
	 * followed by the method name.
	 */
	private static final String NAMESPACE = "http://procedure/";
	private static final int SOAP_VERZION = SoapEnvelope.VER11;

	/**
	 * Element 0 is the SOAP endpoint that every transport in this class is built for.
	 */
	public static final String[] URL = {
														"http://203.0.113.10:8080/SyncWebService/WebServiceProceduresPort?WSDL",
														"MENA",
														"http://203.0.113.20:8080/IndexWeb/resources/outer_res_"
														};
	/**
	 * Stored in synchronization.event_type by ordinal (INSERT=0, UPDATE=1, DELETE=2), so
	 * reordering these constants changes the meaning of existing rows.
	 */
	public static enum SQLEventTypes
	{
		INSERT,
		UPDATE,
		DELETE
	}
	public static enum SyncState
	{
		ONLINE_MODE,
		OFFLINE_MODE
	}

	/** Declaration of the variables  **/
	DataBaseHelper dbHelper = null;

	private OnChangeSyncStateListener onChangeSyncStateListener = null;

	private Handler handler = null;

	/**
	 * Interrupted by stop(); it is the only thread this class starts.
	 */
	private Thread tSessionUpdater = null;
	private Thread tNetworkState = null;
    /**
     * Replaced during logout() by a transport constructed with 5000 as its second argument, then
     * restored to the one-argument form.
     */
    private GeoXHttpTransport androidHttpTransport = null;

	/**
	 * Always starts as ONLINE_MODE in memory, whatever was last persisted; only setSyncState
	 * writes the preference.
	 */
	private SyncState _syncState = SyncState.ONLINE_MODE;

	/**
	 * A 32-character hex string (a random UUID without dashes) that every login replaces;
	 * encodeTreeDes and resultToObject use whichever value is current, so a reply must be decoded
	 * with the key of the login it belongs to.
	 */
	private String treeDes = null;


	/*###############################################################################################################################################*/
	/*** Abstract methods ***/
	abstract public void syncAllDB();
	abstract public void syncUnuploadedDatas() throws GoOfflineException, InvalidSessionException;
	abstract public boolean checkCanDeleteUserDatas(String username,String password);
	abstract public boolean checkCanLogin(String username, String password);
	/*###############################################################################################################################################*/

	public SyncBase(
			DataBaseHelper dbHelper,
			Handler handler)

	{
		// Built before the other fields so the object can make calls as soon as it is constructed.
		androidHttpTransport = new GeoXHttpTransport(URL[0]);



		/* ## Variables ## */
		setDbHelper(dbHelper);
		setHandler(handler);
		// Gives actUser a non-null value, because logout() and the login paths dereference it
		// without null checks.
		this.setActUser(new User());

		/* ## Session Updater Thread ## */
		tSessionUpdater = new SessionUpdater(this);
		// As a daemon, the renewal thread does not keep the process alive.
		tSessionUpdater.setDaemon(true);
		tSessionUpdater.start();
	}

	public void stop()
	{
		tSessionUpdater.interrupt();
	}

	public String getTreeDes() {
		return treeDes;
	}
	public void setTreeDes(String treeDes) {
		this.treeDes = treeDes;
	}

	/**
	 * Posts a SET_PROGRESS_DIALOG_VALUE message with arg1 = progress, arg2 = max and obj = the
	 * text; the handler must have been set, or sendMessage throws NullPointerException.
	 */
	protected void setProgress(int progressValue,int max,String msg)
	{
		Message msgToSend = new Message();
		msgToSend.what = Consts.SET_PROGRESS_DIALOG_VALUE;
		msgToSend.arg1 =  progressValue;
		msgToSend.arg2 = max;
		msgToSend.obj = msg;
		handler.sendMessage(msgToSend);
	}

	/**
	 * Persists the mode as a boolean before updating the field, then notifies the listener on the
	 * calling thread, even when the state has not changed.
	 */
	public void setSyncState(SyncState syncState)
	{
		SharedPreferences settings = dbHelper.getContext().getSharedPreferences("geoindexuserdatas", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("sync_state_is_online",(syncState == SyncState.ONLINE_MODE));
		editor.commit();
		_syncState = syncState;

		if (onChangeSyncStateListener != null) onChangeSyncStateListener.onChangeSyncState(_syncState);
	}

	public SyncState getSyncState()
	{
		return _syncState;
	}

	/**
	 * Returns null instead of throwing, recording the reason in offlineErrorMsg. ConnectException
	 * must be caught before its superclass SocketException, and SocketTimeoutException before
	 * IOException, or the more specific handlers could never run.
	 */
	protected String callHTTPTransportNoExceptionHandler(String methodName, Object... args)
	{
		try
		{
			return callHTTPTransport(methodName,args);
		}
		catch (SocketTimeoutException e) {
			Log.e(TAG, e.toString(),e);
			GeoIndexMobileActivity.offlineErrorMsg = GoOfflineException.SOCKET_TIMEOUT_EXCEPTION;
		} catch (ConnectException e) {
			Log.e(TAG, e.toString(),e);
			GeoIndexMobileActivity.offlineErrorMsg = GoOfflineException.SOCKET_EXCEPTION;
		} catch (SocketException e) {
			Log.e(TAG, e.toString(),e);
			GeoIndexMobileActivity.offlineErrorMsg = GoOfflineException.SOCKET_EXCEPTION;
		}
		catch (IOException e) {
			Log.e(TAG, e.toString(),e);
			GeoIndexMobileActivity.offlineErrorMsg = e.toString() + "\r\n" + e.getMessage();
		} catch (XmlPullParserException e) {
			Log.e(TAG, e.toString(),e);
			GeoIndexMobileActivity.offlineErrorMsg = e.toString() + "\r\n" + e.getMessage();
		}
		catch (NullPointerException e) {

			Log.e(TAG, e.toString(),e);
			GeoIndexMobileActivity.offlineErrorMsg = e.toString() + "\r\n" + e.getMessage();
		}

		return null;

	}

	/**
	 * Performs one attempt with no retry; the response object is turned into its string form, or
	 * null if the envelope has no response.
	 */
	private String callHTTPTransport(String methodName, Object... args)
			throws IOException, XmlPullParserException {

		SoapSerializationEnvelope envelope = getEnvelope(methodName, args);
		androidHttpTransport.call(NAMESPACE+methodName, envelope);
		Object o = envelope.getResponse();
		return o == null ? null : o.toString();
	}

	/**
	 * Builds a SOAP 1.1 envelope with SOAP encoding style and dotNet off, wrapping the request
	 * from getRequest.
	 */
	private SoapSerializationEnvelope getEnvelope(String methodName,
												  Object... args) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SOAP_VERZION);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		envelope.dotNet = false;
		envelope.setOutputSoapObject(getRequest(methodName, args));
		return envelope;
	}

	/**
	 * Adds each argument as a string-typed property named arg0, arg1 and so on in order; a null
	 * varargs array gives a request with no properties.
	 */
	private SoapObject getRequest(String methodName, Object... args) {
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		int i = 0;
		while (args != null && (i < args.length)) {
			PropertyInfo propInfo = new PropertyInfo();
			propInfo.name = "arg" + i;
			propInfo.setType(PropertyInfo.STRING_CLASS);
			propInfo.setValue(args[i]);
			request.addProperty(propInfo);

			i++;
		}
		return request;
	}

	/**
	 * Encrypts the platform-default-charset bytes of the string in MODE_PUBLIC_KEY and
	 * Base64-encodes the result; the shown code uses it only for the login credential string.
	 */
	protected String  encode(String what)
	{
		byte[] src = what.getBytes();
		byte[] datas = Cryption.EncryptData(src, Cryption.MODE_PUBLIC_KEY, null, null, 0);
		return new String(Base64.encode(datas));
	}


	/**
	 * Like encode, but uses MODE_SESSION_KEY with the current treeDes, so a login must have set
	 * treeDes first.
	 */
	protected String  encodeTreeDes(String what)
	{
		byte[] src = what.getBytes();
		byte[] datas = Cryption.EncryptData(src, Cryption.MODE_SESSION_KEY, treeDes, null, 0);

		return new String(Base64.encode(datas));
	}

	/**
	 * Serializes the object with objectToByte before encrypting, so the object must be
	 * Serializable; objectToByte yields null when serialization fails.
	 */
	protected String  encodeTreeDes(Object what)
	{
		byte[] src = objectToByte(what);
		byte[] datas = Cryption.EncryptData(src, Cryption.MODE_SESSION_KEY, treeDes, null, 0);

		return new String(Base64.encode(datas));
	}

	/**
	 * Uses standard Java serialization; every exception is swallowed and leaves the result null.
	 */
	protected byte[] objectToByte(Object obj)
	{
		byte[] ret = null;
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			ret = bos.toByteArray();
		}catch(Exception e){}
		finally
		{
			try{
				bos.close();
				oos.close();
			}catch(IOException e)
			{}
		}
		return ret;
	}

	/**
	 * Inverse of objectToByte; returns null on any failure, including a class that cannot be
	 * resolved or input that is not a serialized stream.
	 */
	protected Object byteToObject(byte[] source)
	{
		Object ret =null;
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			bais = new ByteArrayInputStream(source);
			ois = new ObjectInputStream(bais);
			ret = ois.readObject();
		}catch(Exception e){}
		finally
		{
			try{
				if (ois != null) ois.close();
				if (bais != null) bais.close();

			}catch(IOException e)
			{}
		}
		return ret;

	}

	/**
	 * Reverses encodeTreeDes: it decodes the Base64 lines, decrypts with MODE_SESSION_KEY and the
	 * current treeDes, then deserializes.
	 */
	protected Object resultToObject(String result)
	{
		return byteToObject(Cryption.DecryptData(Base64.decodeLines(result), Cryption.MODE_SESSION_KEY, getTreeDes(), null, 1));
	}

	/**
	 * Makes up to three attempts, pausing 1.5 s after each failure, including the third, so a
	 * total failure costs about 4.5 s plus request time before the last exception is rethrown. A
	 * successful reply is decrypted into an object, except "INVALID_SESSION", which is returned as
	 * the raw string.
	 */
	protected Object call(String methodName,Object... args) throws Exception
	{
		String result =null;
		Object ret = null;
		// count runs 1, 2, 3; the third failure raises it to 4 and ends the loop.
		int count=1;
		Exception exception = null;
		while (count <= 3)
			try
			{
				result = callHTTPTransport(methodName,args);
				ret = result;
				exception  = null;
				break;
			}catch(Exception e)
			{
				Log.e("geoindex","trying again(" + count +") ");
				result=null;
				ret = null;
				exception = e;
				sleep(1500);
				count ++;
			}

		// Rethrown only after every attempt failed; any success sets exception back to null.
		if (exception != null) throw exception;

		// An "INVALID_SESSION" answer is returned as is
		if (ret != null && !result.equalsIgnoreCase("INVALID_SESSION")) ret = resultToObject(result);


		return ret;

	}

	/**
	 * Interruption is printed and swallowed, which also clears the thread's interrupt flag.
	 */
	private void sleep(int ms)
	{
		try
		{
		Thread.sleep(ms);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends [sessionID, 2, encodeTreeDes(arg0), ...]; for example, callAndEncode("Logout", 7)
	 * sends three properties. Because the arguments are typed Object, even Strings go through the
	 * serializing overload of encodeTreeDes. The session ID is sent without encryption, and args
	 * must be non-null.
	 */
	protected Object callAndEncode(String methodName,Object... args) throws GoOfflineException,InvalidSessionException
	{
		Log.i(TAG,"Call method: " + methodName);

		Object[] newArgs = new Object[args.length+2];
		newArgs[0] = getSessionID();
		newArgs[1] = 2;
		for (int i =2; i<newArgs.length;i++)
		{
			newArgs[i] = encodeTreeDes(args[i-2]);

		}
		Object result;

		try{

			result = call(methodName,newArgs);


		}catch (SocketTimeoutException e) {
			Log.e(TAG, e.toString(),e);
			throw new GoOfflineException(GoOfflineException.SOCKET_TIMEOUT_EXCEPTION);
		} catch (ConnectException e) {
			Log.e(TAG, e.toString(),e);
			throw new GoOfflineException(GoOfflineException.SOCKET_EXCEPTION);
		}  catch (SocketException e) {

			Log.e(TAG, e.toString(),e);

			throw new GoOfflineException(GoOfflineException.SOCKET_EXCEPTION);
		}

		catch (Exception e) {
			Log.e(TAG, e.toString(),e);
			result = null;
		}



		if (result != null)
		{
			// The server's session rejection is mapped to InvalidSessionException, and a
			// deserialized tables.Error to GoOfflineException carrying its type and description;
			// any other object is returned to the caller.
			if (result instanceof String && ((String)result).equalsIgnoreCase("INVALID_SESSION"))
			{
				throw new InvalidSessionException();
			}
			else
			{
				if(result instanceof tables.Error){
					Log.e(TAG, "Call errors: " + methodName + "-->" + " Error type: " + ((tables.Error) result).getType() + ". Description:" + ((tables.Error) result).getDesc());
					throw new GoOfflineException("Call errors: " + methodName + "-->" + " Error type: "
							+ ((tables.Error) result).getType() + ". Description:" + ((tables.Error) result).getDesc());
				}else {
					return result;
				}
			}
		}
		// Null here means the server sent no response or the call failed with a non-socket
		// exception.
		return null;
	}

	

	public void setActUser(User actUser) {
		this.actUser = actUser;
	}
	public User getActUser() {
		return actUser;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	public String getSessionID() {
		return sessionID;
	}

	/**
	 * Stays null until a login succeeds; callAndEncode sends whatever value it holds.
	 */
	private String sessionID = null;
	User actUser = null;
	
	/**
	 * Acts only when the user is in the LOGIN state; other states such as LOGIN_UNDER_SYNC are
	 * left unchanged. Online, it sends "Logout" with the user id, and on failure switches to
	 * offline mode. In every path through this branch the user ends as LOGOUT and the default
	 * transport is restored.
	 */
	public synchronized void logout()
	{
		if (this.actUser.getUserState() == UserState.LOGIN)
		{
			if (getSyncState() == SyncBase.SyncState.ONLINE_MODE)
			{
                androidHttpTransport = new GeoXHttpTransport(URL[0],5000);
				try{
					callAndEncode("Logout",getActUser().getId());
				}catch(GoOfflineException | InvalidSessionException e){
					//Going offline
					setSyncState(SyncState.OFFLINE_MODE);
					this.actUser.setUserState(UserState.LOGOUT);
					androidHttpTransport = new GeoXHttpTransport(URL[0]);
					return;
				}
				androidHttpTransport = new GeoXHttpTransport(URL[0]);
			}

			this.actUser.setUserState(UserState.LOGOUT);
		}
	}

	//Attempts to log in offline
	public synchronized void offlineLogin(String username,String password)
	{
		// A successful check sets OFFLINE_MODE. Because stored values default to "" and empty
		// input is rejected, login always fails when no user has been stored. Missing ids default
		// to 0.
		SharedPreferences settings = dbHelper.getContext().getSharedPreferences("geoindexuserdatas", Context.MODE_PRIVATE);
		String sharedUsername =settings.getString("username", "");
		String sharedPassword =settings.getString("password", "");

		if ((username == null || username.length()==0 )
				|| (password == null || password.length()==0 )
				|| (!sharedUsername.equals(username))
				|| (!sharedPassword.equals(GeoxUtils.SHA1(password))
				))
		{
			this.actUser.setUserState(UserState.LOGOUT);
		}
		else
		{

			this.actUser.setId(settings.getInt("user_id", 0));
			this.actUser.setSubscriberId(settings.getInt("subscriber_id", 0));
			this.actUser.setUsername(username);
			this.actUser.setPassword(password);
			this.actUser.setUserState(UserState.LOGIN);
			setSyncState(SyncState.OFFLINE_MODE);
		}

	}

	/**
	 * Allows the offline fallback if the online login does not succeed.
	 */
	public synchronized void login(String username,String password)
	{
		login(username,password,true);
	}



	/**
	 * Runs an online "Login" only when checkCanLogin is false, confirmed synchronization rows
	 * exist and no username is stored. It adopts the server's user only if that user id already
	 * appears in local user tables. It sets the session ID and treeDes but never changes the sync
	 * state, and every failure is swallowed.
	 */
	public void updateSharedUserDatas(String username,String password)
	{
		SharedPreferences settings = dbHelper.getContext().getSharedPreferences("geoindexuserdatas", Context.MODE_PRIVATE);

				if (!checkCanLogin(username,password))
				{
					int syncTableSyze = this.getDbHelper().getID("SELECT count(id) FROM synchronization WHERE is_confirmed=1 ORDER BY event_time, id");
					String sharedUsername =settings.getString("username", "");
					if (syncTableSyze>0 && sharedUsername.length()==0)
					{
						// UNION removes duplicates, giving each user id referenced by the four
						// user tables once.
						String sqlCmd ="SELECT DISTINCT user_id FROM user_addresses UNION "
									+"SELECT DISTINCT user_id FROM user_task UNION "
									+"SELECT DISTINCT user_id FROM user_addresses_start_point UNION "
									+"SELECT DISTINCT user_id FROM questioners_route";
						ArrayList<Integer> dbIds = this.getDbHelper().getIDs(sqlCmd);


						setTreeDes(UUID.randomUUID().toString().replaceAll("-", ""));
						String generatedId = UUID.randomUUID().toString().replaceAll("-", "");


						String param1 = encode(getTreeDes() + ";" + generatedId + ";" + username + ";" + password);


						try{
							byte[] respData = Cryption.DecryptData(Base64.decodeLines(callHTTPTransportNoExceptionHandler("Login",param1)), Cryption.MODE_PUBLIC_KEY, null, null, 1);
							byte[] decryptedData = Cryption
									.DecryptData(
											respData,
											Cryption.MODE_SESSION_KEY,
											getTreeDes(), null, 0);
							String respText = new String(decryptedData);
							// The decrypted reply is ';'-separated: [0] session ID, [1] echoed
							// nonce, [2] subscriber id, [3] user id, [4] role, [5] language code.
							// For example, "S1;<nonce>;3;42;USER;en" gives session S1, subscriber
							// 3 and user 42. A reply with fewer than six fields throws and is
							// caught.
							if (!(respText.split(";")[4].equalsIgnoreCase("USER")))
								throw new Exception("bad_role");

							if ((respText != null && respText.split(";")[1]
									.equals(generatedId)) // the respone is not tamported
									// or alterated
									)
							{
								//login back
								setSessionID(respText.split(";")[0]);
								int subscriberId = new Integer(respText.split(";")[2]);
								int userId = new Integer(respText.split(";")[3]);
								String langCode = respText.split(";")[5];



								// Credentials are kept only if the server's user id owns data in
								// this local database.
								if (dbIds.contains(userId))//We found him in the db! GREAT
								{
									this.actUser.setId(userId);
									this.actUser.setSubscriberId(subscriberId);
									this.actUser.setUsername(username);
									this.actUser.setPassword(password);
									this.actUser.setUserState(UserState.LOGIN);

									SharedPreferences.Editor editor = settings.edit();
									editor.putString("username", username);
									editor.putString("password", GeoxUtils.SHA1(password));
									editor.putInt("user_id", this.actUser.getId());
									editor.putInt("subscriber_id", this.actUser.getSubscriberId());
									editor.putString("user_lang", langCode);
									editor.commit();
								}
							}
						}catch(Exception e){}
					}
				}
	}

	/**
	 * If checkCanLogin allows it, optionally wipes every table listed in sqlite_master and
	 * performs the online handshake; any exception switches to offline mode. After a successful
	 * online login it registers the login, checks for updates and may sync. Otherwise, when
	 * avaibleOfflineMode is true, it falls back to the stored credentials.
	 */
	public synchronized void login(String username,String password,boolean avaibleOfflineMode)
	{
		SharedPreferences settings = dbHelper.getContext().getSharedPreferences("geoindexuserdatas", Context.MODE_PRIVATE);

		Integer resInsertLogedIn  = null;


		if (checkCanLogin(username,password))
		{
			if (checkCanDeleteUserDatas(username,password))
			{

				List<Object[]> tables = this.getDbHelper().selectOpenAndClose("SELECT tbl_name FROM sqlite_master");

				for(Object[] o : tables)
				{
					this.getDbHelper().execSQL("DELETE FROM " + (String)o[0],null);
				}

			}



			setTreeDes(UUID.randomUUID().toString().replaceAll("-", ""));
			String generatedId = UUID.randomUUID().toString().replaceAll("-", "");


			String param1 = encode(getTreeDes() + ";" + generatedId + ";" + username + ";" + password);


			// Becomes true only after both decryptions succeed, so only later failures such as a
			// bad role or an unparsable id are appended to offlineErrorMsg; transport failures
			// keep the message set by callHTTPTransportNoExceptionHandler.
			boolean isShowErrMessage = false;						
			try{
				byte[] respData = Cryption.DecryptData(Base64.decodeLines(callHTTPTransportNoExceptionHandler("Login",param1)), Cryption.MODE_PUBLIC_KEY, null, null, 1);
				byte[] decryptedData = Cryption.DecryptData(respData, Cryption.MODE_SESSION_KEY, getTreeDes(), null, 0);
				
				isShowErrMessage = true;
				
				String respText = new String(decryptedData);

				if (!(respText.split(";")[4].equalsIgnoreCase("USER")))
					throw new Exception("bad_role");

				if ((respText != null && respText.split(";")[1]
						.equals(generatedId)) // the respone is not tamported
					// or alterated
						)
				{
					//login back
					setSessionID(respText.split(";")[0]);
					int subscriberId = new Integer(respText.split(";")[2]);
					int userId = new Integer(respText.split(";")[3]);
					String langCode = respText.split(";")[5];						

					this.actUser.setId(userId);
					this.actUser.setSubscriberId(subscriberId);
					this.actUser.setUsername(username);
					this.actUser.setPassword(password);
					this.actUser.setUserState(UserState.LOGIN);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("username", username);
					editor.putString("password", GeoxUtils.SHA1(password));
					editor.putInt("user_id", this.actUser.getId());
					editor.putInt("subscriber_id", this.actUser.getSubscriberId());
					editor.putString("user_lang", langCode);
					editor.commit();
					// The session ID, user fields and preferences are all written before the mode
					// is set, so a listener sees a fully logged-in user.
					setSyncState(SyncState.ONLINE_MODE);
				} else
					this.actUser.setUserState(UserState.LOGOUT);
			}
			catch(Exception e){				
				setSyncState(SyncState.OFFLINE_MODE);	
				if (isShowErrMessage)
				{
					if (GeoIndexMobileActivity.offlineErrorMsg != null)
					{
						String offlineErrorMsg = GeoIndexMobileActivity.offlineErrorMsg;
						GeoIndexMobileActivity.offlineErrorMsg = offlineErrorMsg + "\r\n"
								+ "-----------------\r\n"
								+ e.toString();
					}
					else GeoIndexMobileActivity.offlineErrorMsg = e.toString();
				}
			}
		}


		if ((this.actUser.getUserState() == UserState.LOGIN) && (getSyncState() ==SyncState.ONLINE_MODE))
		{
			// Marks the user as busy while the version check and login registration run.
			this.actUser.setUserState(UserState.LOGIN_UNDER_SYNC);
			Integer hasNewVersion = getAvaibleVersionSize();

			try
			{
				resInsertLogedIn = insertLogedIn();
			}
			catch(GoOfflineException | InvalidSessionException e)
			{
				// The exception constructors have already set offlineErrorMsg; it is cleared here,
				// and resInsertLogedIn stays null.
				GeoIndexMobileActivity.offlineErrorMsg = "";
			}

			// A server result of -3 sets LOGIN_BUT_WAS_LOGED_IN; if the synchronization table is
			// empty, every table is wiped and all preferences, including stored credentials, are
			// cleared.
			if (resInsertLogedIn != null && resInsertLogedIn == -3)
			{
				this.actUser.setUserState(UserState.LOGIN_BUT_WAS_LOGED_IN);
				if (this.getDbHelper().getID("SELECT count(id) FROM synchronization") <= 0)
				{
					List<Object[]> tables = this.getDbHelper().selectOpenAndClose("SELECT tbl_name FROM sqlite_master");
					for(Object[] o : tables)
					{
						this.getDbHelper().execSQL ("DELETE FROM " + (String)o[0],null);
					}
					SharedPreferences.Editor editor = settings.edit();
					editor.clear();
					editor.commit();
				}

			}

			// A version size above 1024 takes priority: for example, size 2048 with result 1 gives
			// HAS_NEW_UPDATE and no syncAllDB. Otherwise any non-null result other than -3 runs a
			// full sync and then sets LOGIN, a null result sets LOGIN without a sync, and -3 keeps
			// LOGIN_BUT_WAS_LOGED_IN.
			if (hasNewVersion != null && hasNewVersion > 1024)
			{
				this.actUser.setUserState(UserState.HAS_NEW_UPDATE);
			}
			else if (resInsertLogedIn != null && resInsertLogedIn != -3)
			{
				this.syncAllDB();
				this.actUser.setUserState(UserState.LOGIN);
			}
			else if (resInsertLogedIn == null)
				this.actUser.setUserState(UserState.LOGIN);
		}
		else if (avaibleOfflineMode)
		{

			// Reached whenever the user is not both logged in and online; it uses the same checks
			// as offlineLogin.
			String sharedUsername =settings.getString("username", "");
			String sharedPassword =settings.getString("password", "");



			if ((username == null || username.length()==0 )
					|| (password == null || password.length()==0 )
					|| (!sharedUsername.equals(username))
					|| (!sharedPassword.equals(GeoxUtils.SHA1(password))
					))
			{
				this.actUser.setUserState(UserState.LOGOUT);
			}
			else
			{

				this.actUser.setId(settings.getInt("user_id", 0));
				this.actUser.setSubscriberId(settings.getInt("subscriber_id", 0));
				this.actUser.setUsername(username);
				this.actUser.setPassword(password);
				this.actUser.setUserState(UserState.LOGIN);
				setSyncState(SyncState.OFFLINE_MODE);
			}
		}
	}

	/**
	 * Sends the user id, the app versionCode (left unset if the package lookup fails) and
	 * MainApp.IMEI; it returns the server's Integer, or null when callAndEncode returns null.
	 */
	private Integer insertLogedIn() throws GoOfflineException,InvalidSessionException
	{
		LogedIn logedIn = new LogedIn();
		logedIn.setUser_id(this.actUser.getId());

		try
		{
			PackageInfo pinfo = this.getDbHelper().getContext().getPackageManager().getPackageInfo(this.getDbHelper().getContext().getPackageName(), 0);
			logedIn.setVersion("" + pinfo.versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		logedIn.setImei(MainApp.IMEI);

		return (Integer)callAndEncode("InsertLogedIn",logedIn);
	}

	/**
	 * Sends the same record as insertLogedIn but without the IMEI field.
	 */
	public Integer deleteLogedIn() throws GoOfflineException,InvalidSessionException
	{
		LogedIn logedIn = new LogedIn();
		logedIn.setUser_id(this.actUser.getId());

		try
		{
			PackageInfo pinfo = this.getDbHelper().getContext().getPackageManager().getPackageInfo(this.getDbHelper().getContext().getPackageName(), 0);
			logedIn.setVersion("" + pinfo.versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		final TelephonyManager tm = (TelephonyManager) this.getDbHelper().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		tm.getDeviceId();

		return (Integer)callAndEncode("DeleteLogedIn",logedIn);
	}

	//Forced online login regardless user state
	//Used by the SessionUpdater
	public synchronized void login()
	{
		if (getSyncState() == SyncState.ONLINE_MODE)
		{
			if (getActUser() != null)
			{
				if (getActUser().getUsername() != null && getActUser().getUsername().length() > 0
						&& getActUser().getPassword() != null && getActUser().getPassword().length() > 0)
				{
					String username = getActUser().getUsername();
					String password = getActUser().getPassword();


					setTreeDes(UUID.randomUUID().toString().replaceAll("-", ""));
					String generatedId = UUID.randomUUID().toString().replaceAll("-", "");


					String param1 = encode(getTreeDes() + ";" + generatedId + ";" + username + ";" + password);


					try{
						byte[] respData = Cryption.DecryptData(Base64.decodeLines(callHTTPTransportNoExceptionHandler("Login",param1)), Cryption.MODE_PUBLIC_KEY, null, null, 1);
						byte[] decryptedData = Cryption
								.DecryptData(
										respData,
										Cryption.MODE_SESSION_KEY,
										getTreeDes(), null, 0);
						String respText = new String(decryptedData);



						if ((respText != null && respText.split(";")[1]
								.equals(generatedId)) // the respone is not tamported
								// or alterated
								)
						{
							//login back
							setSessionID(respText.split(";")[0]);
							setSyncState(SyncState.ONLINE_MODE);
						} else
							this.getActUser().setUserState(UserState.LOGOUT);

					}
					catch (Exception e)
					{
						setSyncState(SyncState.OFFLINE_MODE);
					}
				}
			}
		}
	}

	/**
	 * Sends the installed versionCode as a String; every failure, including an invalid session,
	 * yields null.
	 */
	public Integer getAvaibleVersionSize()
	{
		Integer versionSize = null;
		try {
			versionSize = (Integer)callAndEncode("HasAvaibleVersion",""+getDbHelper().getContext().getPackageManager().getPackageInfo(getDbHelper().getContext().getPackageName(), 0).versionCode);
		} catch (Exception e) {
		}
		return versionSize;
	}

	/**
	 * Returns null when offline, when the package lookup fails or when the call signals offline;
	 * only InvalidSessionException reaches the caller.
	 */
	public byte[] getNewVersion() throws  InvalidSessionException {
		byte[] ret = null;
		if (getSyncState() == SyncState.ONLINE_MODE)
		{
			try
			{

				Log.i(TAG,"versió: " + getDbHelper().getContext().getPackageManager().getPackageInfo(getDbHelper().getContext().getPackageName(), 0).versionCode);
				ret = (byte[])callAndEncode("GetAvaibleVersion",""+getDbHelper().getContext().getPackageManager().getPackageInfo(getDbHelper().getContext().getPackageName(), 0).versionCode);
			}  catch (PackageManager.NameNotFoundException e)
			{
				Log.e(TAG, e.toString(),e);
			} catch (GoOfflineException e)
			{
				Log.e(TAG, e.toString(),e);
			}
		}
		return ret;
	}

	/**
	 * Returns the bytes of a ZIP archive holding one entry with the given name and contents.
	 */
	public static byte[] zipBytes(String filename, byte[] input) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(baos);
		ZipEntry entry = new ZipEntry(filename);
		entry.setSize(input.length);
		zos.putNextEntry(entry);
		zos.write(input);
		zos.closeEntry();
		zos.close();
		return baos.toByteArray();
	}

	/**
	 * Closes the database helper, copies the database file under the data directory into the cache
	 * as geoindexdb.sqlite, reads that copy fully and sends it zipped through "SaveDataBase".
	 * Failures in either stage are only logged.
	 */
	public void uploadDB()
	{
		File cacheDir = getDbHelper().getContext().getCacheDir();
		File data = Environment.getDataDirectory();

		String currentDBPath = "/data/geox.geoindex/databases/geoindexdb";
		File currentDB = new File(data, currentDBPath);

		File backupDB = new File(cacheDir, "geoindexdb.sqlite");
		try
		{
			getDbHelper().close();
			if (cacheDir.canWrite())
			{
				if (currentDB.exists())
				{
					try (FileChannel src = new FileInputStream(currentDB).getChannel();
							FileChannel dst = new FileOutputStream(backupDB).getChannel())
					{
						dst.transferFrom(src, 0, src.size());
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString(),e);
		}

		// The size is taken from the backup file as it stands after the copy attempt; the loop is
		// needed because read may return fewer bytes than requested.
		byte[] bytes = new byte[(int) backupDB.length()];
		try (InputStream is = new FileInputStream(backupDB)) {
			int offset = 0;
			int numRead = 0;

			while (offset < bytes.length) {
				numRead = is.read(bytes, offset, bytes.length - offset);
				if (numRead < 0) {
					break;
				}
				offset += numRead;
			}

			// Wrapping in Object[] makes the zipped bytes a single argument, which callAndEncode
			// serializes and encrypts like any other object.
			callAndEncode("SaveDataBase",new Object[]{zipBytes("geoindexdbtemp",bytes)});

		} catch (Exception ex) {
			Log.e(TAG, ex.toString(),ex);
		}

	}


	/**
	 * Adds a pending change only if no row exists yet for the same table and element. An
	 * element_id2 of 0 means "no second id": the count then ignores element_id2 entirely, so any
	 * row for that element blocks the insert. An existing row is never updated, so an earlier
	 * INSERT entry stays when an UPDATE follows.
	 */
	public void insertSyncTable(String table_name, long element_id,long element_id2,  SQLEventTypes event_type, boolean confirmed) {

		String insertSyncTableSQL = "INSERT INTO synchronization(table_name, element_id, element_id2, event_type, is_confirmed) VALUES(?,?,?,?,?)";
		int existingCount = Integer.MIN_VALUE;

		String countSQL = "SELECT count(id) FROM synchronization WHERE table_name=? AND element_id=?";
		if (element_id2 != 0)
		{
			countSQL += " AND element_id2=?";

			existingCount = this.getDbHelper().getID(countSQL, table_name, ""+element_id, ""+element_id2);
		}
		else
		{
			existingCount = this.getDbHelper().getID(countSQL, table_name, ""+element_id);
		}

		// A count of Integer.MIN_VALUE from the helper is treated the same as zero.
		if (existingCount == Integer.MIN_VALUE || existingCount == 0) {
			this.getDbHelper().execSQL(insertSyncTableSQL, table_name, element_id, element_id2, event_type.ordinal(), confirmed?1 : 0);
		}
	}
	public void insertSyncTable(String table_name, long element_id,  SQLEventTypes event_type, boolean confirmed) {
		insertSyncTable(table_name, element_id,0,event_type,confirmed);
	}
	public void insertSyncTable(String table_name, long element_id, SQLEventTypes event_type) {
		insertSyncTable(table_name, element_id,event_type,false);
	}

	/**
	 * With element_id2 equal to 0, this deletes every row for the element, whatever its second id.
	 */
	public void deleteSyncItemByElementID(String table_name, long element_id, long element_id2)
	{
		if (element_id2 != 0)
		{
			String sql = "DELETE FROM synchronization WHERE table_name=? AND element_id=? AND element_id2=?";
			this.getDbHelper().execSQL(sql, table_name, element_id,element_id2);
		}
		else
		{
			String sql = "DELETE FROM synchronization WHERE table_name=? AND element_id=?";
			this.getDbHelper().execSQL(sql,table_name, element_id);
		}
	}

	public void deleteSyncItemByElementID(String table_name, long element_id)
	{
		deleteSyncItemByElementID(table_name,element_id,0);
	}





	/**
	 * Drops the changes recorded with confirmed=false, leaving only rows already marked confirmed.
	 */
	public void removeUnconfirmedSyncDatas()
	{
		String sql = "DELETE FROM synchronization WHERE is_confirmed = 0";
		dbHelper.execSQL(sql);
	}

	/**
	 * Marks every pending row confirmed; these are the rows that updateSharedUserDatas counts.
	 */
	public void confirmAll()
	{
		String sql = "UPDATE synchronization SET is_confirmed = 1 WHERE is_confirmed = 0";
		dbHelper.execSQL(sql);
	}

	public void setDbHelper(DataBaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	public DataBaseHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * Called from setSyncState on whichever thread changes the state, including the renewal
	 * thread.
	 */
	public static interface OnChangeSyncStateListener {
		void onChangeSyncState(SyncState syncState);
	}
	public void setOnChangeSyncStateListener(OnChangeSyncStateListener onChangeSyncStateListener) {
		this.onChangeSyncStateListener = onChangeSyncStateListener;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public Handler getHandler() {
		return handler;
	}

}
