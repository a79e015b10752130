/*
 * Runs a UDP link to a device: the user's "password" is parsed as the device's UDP port, then one
 * thread sends an encrypted 0xA8 every 500 ms while another receives datagrams, cuts them into
 * 0x7E…0x7A frames and posts both frames and raw chunks to the Handler. Every result reaches the
 * caller only as a Handler message identified by an integer code. A TCP side (ReadThread,
 * SendPasswordThread, close) and a reconnect loop work with the saved last IP and password, and
 * the reconnect path goes back through the UDP connect. A subnet scan probes port 9999 on each
 * address with a FIND request from a 255-thread pool. State is shared through plain fields read
 * across threads; each worker loop stops when its run flag clears or when the thread field no
 * longer points at it.
 */
package com.wt.corelib.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

import com.wt.corelib.help.Encrypt;
import com.wt.corelib.help.MyByte;
import com.wt.corelib.help.MyLog;
import com.wt.corelib.help.Myhex;
import com.wt.corelib.help.SetupData;
import com.wt.corelib.help.SocketHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WifiUdpBin implements ConnectionInterface {
	/**
	 * Cleared by close(); the reconnect loop in startReconnect stops early once this reads true.
	 */
	public boolean isLink=false;
	private ExecutorService service;
	private Handler mHandler = null;
	private SetupData mSetupData = null;
	/**
	 * TCP port every discovery probe in findfortype connects to; unrelated to port, the device's
	 * UDP port taken from the password.
	 */
	public static final int prot = 9999;
	public static final String LastLinkIp = "LastLinkIp";
	public static final String PWD = "pwd";
	/**
	 * With 255 workers, nearly all of a scan's 256 probes run at once.
	 */
	private static final int max_ThreadPowl = 255;
	private String mac = null;
	
	private Socket mSocket = null;
	private InputStream mInputStream = null;
	private OutputStream mOutputStream = null;
	/**
	 * Pause between reconnect attempts; halved to 5 s as the discovery read timeout.
	 */
	private final int ConnectTime = 10000;
	private final int NoWifi = 1;
	private final int HexError = 2;
	public static final int MSG_SHOW_STR = 12123;
	private ReadThread mReadThread = null;
	private FindIpThread findIpThread;
	/**
	 * Set once the device accepts the password; it ends SendPasswordThread and lets ReadThread's
	 * finally start reconnection.
	 */
	private boolean pwdOk = false;
	/**
	 * Gate checked by startReconnect(); set when a TCP reader starts or a password is accepted,
	 * cleared on a rejected password.
	 */
	private boolean startReconnect = false;
	SendPasswordThread mySendPasswordThread = null;
	private int port = 0;
	private String connectip;
	private DatagramSocket udp;
	/**
	 * While true, ReadThread skips the password-reply and OK-frame checks after posting each
	 * chunk.
	 */
	private boolean isHanvWtPwd=true;
	/**
	 * One receive buffer reused for every datagram; ddp's length tells how many of these 512 bytes
	 * the latest packet filled.
	 */
	private byte[] buf = new byte[512];
	private DatagramPacket ddp = new DatagramPacket(buf, buf.length);
	/**
	 * Run flag for SendThread and UdpReadThread; set by statrtConnect, cleared by closeUdp or by
	 * an unparsable port.
	 */
	private boolean isUdpWork = false;
	/**
	 * StartReadThread only creates a reader while this is false.
	 */
	private boolean ReadThreadIsStart =false;
	SendThread sendThread;

	private Activity mContext;
	public WifiUdpBin(Handler handler,Activity context)
	{
		mHandler=handler;
		mContext = context;
		mSetupData = SetupData.getSetupData(context);
	}

	
	/**
	 * Scans build the subnet prefix from the local IP, so this check matters before them; with no
	 * address it posts 225 then 215 and returns false.
	 */
	public boolean isLink2Wifi() {
		
		if (SocketHelper.getLocalIpAddress(mContext) == null
				|| SocketHelper.getLocalIpAddress(mContext)
						.equals("")) {
			MyLog.log("连接wifi异常");
			MyLog.log("搜索完毕");
			mHandler.sendEmptyMessage(225);
			mHandler.sendEmptyMessage(215);
			return false;
		}
		return true;
	}
	/**
	 * Blocks the calling thread for 500 ms after posting 224.
	 */
	private void clearList() {
		try {
			mHandler.sendEmptyMessage(224);
		
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
	private void showStr(String str) {
		Message msg1 = mHandler.obtainMessage();
		msg1.what = MSG_SHOW_STR;
		msg1.obj = str;
		mHandler.sendMessage(msg1);
	}
	/**
	 * Shows a dialog, so it must be called on the UI thread; only the positive button passes the
	 * entered text on, and that text becomes the UDP port.
	 */
	public void connect(final String ip)
	{
		MyLog.log("wifi:pwd");
		final EditText pwd_EditText = new EditText(mContext);
		new AlertDialog.Builder(mContext).setTitle("password").setView(pwd_EditText)
				.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						String pwd = pwd_EditText.getText().toString();
						connect(ip, pwd);
					}
				}).setNegativeButton("ok", null).show();
	}
	
	@Override
	public void connect(final String ip,final String pwd,String mac) {
		this.mac=mac;
		new Thread() {
			public void run() {
				super.run();
				statrtConnect(ip, pwd);
			};
		}.start();
	}
	
	private void connect(final String ip,final String pwd)
	{
		new Thread() {
			@Override
			public void run() {
				super.run();
				statrtConnect(ip, pwd);
			}
		}.start();
	}
	/**
	 * Fetched lazily; once closeUdp drops the reference, the next call asks UdpUtils again.
	 */
	private DatagramSocket getDatagramSocket() {
		if (udp == null) {
			udp = UdpUtils.getDatagramSocket();
		}
		return udp;
	}

	private void statrtConnect(final String ip,String pwd)
	{
		isUdpWork = true;
		this.connectip = ip;
		// The "password" is the device's UDP port. A non-numeric or empty value is a failed
		// connect (212), before either thread starts.
		try {
			this.port = Integer.parseInt(pwd);
		} catch (NumberFormatException e) {
			isUdpWork = false;
			mHandler.sendEmptyMessage(212);
			return;
		}
		try {
			// The 3 s timeout makes UdpReadThread's blocking receive return regularly, so it can
			// re-check isUdpWork and whether it is still the current reader.
			getDatagramSocket().setSoTimeout(3000);
		} catch (SocketException e2) {
			e2.printStackTrace();
		}

		// The old reader sees udpReadThread != this and leaves after its current receive ends.
		if (udpReadThread != null) {
			udpReadThread.interrupt();
			udpReadThread = null;
		}
		udpReadThread = new UdpReadThread("");
		udpReadThread.start();
		
		if (sendThread != null) {
			sendThread.interrupt();
			sendThread = null;
		}
		sendThread = new SendThread();
		sendThread.start();
	}
	
	
	
	
	public String ip;
	public String pwd;
	
	private int count;
	/**
	 * A second call does nothing until ReadThreadIsStart is set back, which only ReadThread's
	 * finally does.
	 */
	private void StartReadThread(String psw)
	{	if(!ReadThreadIsStart)
		{
			mReadThread = new ReadThread(psw);
			mReadThread.start();
			ReadThreadIsStart=true;
		}
		
	}
	
	@Override
	public void stopConncet() {

		closeUdp();

	}

	/**
	 * Interrupting SendThread wakes it from its sleep; the reader exits only after its pending
	 * receive returns or times out. Afterwards sendData posts 223 instead of sending.
	 */
	private void closeUdp() {
		isUdpWork = false;
		if (sendThread != null) {
			sendThread.interrupt();
			sendThread = null;
		}
		if (udpReadThread != null) {
			udpReadThread.interrupt();
			udpReadThread = null;
		}
		// The socket is UdpUtils' shared one and stays open for its scans; this link lets go of it.
		udp = null;
	}
	
	@Override
	public void write(byte[] buffer)
	{
		// A null buffer is only logged; the caller gets no Handler message for it.
		if(buffer==null)
    		MyLog.log("write buffer == null");
    	else{
    		sendData(buffer);
    	}
	}
	
	
	private void sendData(String str) {
		try {
			if (str != null)
				sendData(str.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			MyLog.log("发送数据异常", e);
		}
	}
	/**
	 * udp is null before the first connect and after closeUdp; in that case the data is dropped
	 * and 223 is posted.
	 */
	private void sendData(byte[] buffer) {
		if (buffer == null) {
			MyLog.log("sendData buffer == null");
			return;
		}
		if (udp != null) {
			sendPacket(buffer);
		} else {
			mHandler.sendEmptyMessage(223);
		}
	}

	/**
	 * connectip is resolved on every packet and sent to port; any failure is only printed, so
	 * callers never learn a send failed.
	 */
	private void sendPacket(byte[] b) {
		try {
			InetAddress inetAddress = InetAddress.getByName(connectip);
			DatagramPacket dp = new DatagramPacket(b, b.length, inetAddress,
					port);
			MyLog.log("send " + Myhex.buffer2String(b));
			getDatagramSocket().send(dp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The plaintext is logged before Encrypt.sendMessage wraps it; the wrapped bytes then take the
	 * write path.
	 */
	@Override
	public void writeEncrypt(byte[]buffer)
	{
		if (buffer == null) {
			MyLog.log("writeAgreement:buffer==null");
			return;
		} 
		
		MyLog.logsend("发送数据:" + MyByte.buffer2String(buffer));
		byte[] sendBuffer = Encrypt.sendMessage(buffer, buffer.length);
		
		write(sendBuffer);
	}

	private synchronized void addFindIp(final ConnectDevice newip) {
	}

	/**
	 * Decrypts the reply and returns 1 when it starts DD 01 (accepted), 0 for DD 00 (rejected),
	 * and -1 for a null or any other result.
	 */
	private int isPwd(byte[] buffer, int length) {
		byte[] buffer2 = Encrypt.ProcessCommand(buffer, length);
		MyLog.show16("密码验证:", buffer2);
		if (buffer2 == null) {
			MyLog.log("密码验证为空");
			return -1;
		}
		if (buffer2[0] == (byte) 0xDD && buffer2[1] == 1) {
			return 1;
		} else if (buffer2[0] == (byte) 0xDD && buffer2[1] == 0) {
			return 0;
		}
		return -1;
	}
	/**
	 * Kept across calls so a frame split over packets is joined: 7E 10 20 in one packet and 30 7A
	 * in the next give one 5-byte frame 7E 10 20 30 7A.
	 */
	private byte[] port_data_conmand = new byte[512];
	private int port_data_conmand_length;
	// 按 0x7E 开头、0x7A 结尾拆分数据帧
	private void ProcessDataCommand(byte[] buffer, int len) {
		// Example: 05 7E 01 02 7A yields ProcessData on the 4 bytes 7E 01 02 7A; the leading 05 is
		// skipped because no frame is open.
		for (int i = 0; i < len; i++) {
			if (buffer[i] == 0x7e) {
				port_data_conmand = new byte[512];
				port_data_conmand[0] = 0x7e;
				port_data_conmand_length = 1;
			} else if (buffer[i] == 0x7A) {
				// A 0x7A with no open frame, or after a frame that filled the buffer, ends processing of
				// the rest of this buffer.
				if (port_data_conmand == null || port_data_conmand_length >= port_data_conmand.length)
					return;
				port_data_conmand[port_data_conmand_length] = 0x7A;
				port_data_conmand_length++;
				ProcessData(port_data_conmand, port_data_conmand_length);
				port_data_conmand_length = 0;
				// With the buffer gone, later bytes are skipped until the next 0x7E opens a fresh
				// frame.
				port_data_conmand = null;
			} else {
				if (port_data_conmand_length == 0)
					continue;
				if (port_data_conmand == null)
					continue;

				// Bytes past 512 are dropped without notice, while the frame stays open.
				if (port_data_conmand_length < port_data_conmand.length) {
					port_data_conmand[port_data_conmand_length] = buffer[i];
					port_data_conmand_length++;
				}
			}
		}

	}
	/**
	 * The frame handed over includes both 0x7E and 0x7A; the decrypted result is posted as 213.
	 */
	private void ProcessData(byte[] buffer, int length) {
		byte[] hexBuffer = Encrypt.ProcessCommand(buffer, length);

		Message msg = mHandler.obtainMessage();
		msg.what = 213;
		msg.obj = hexBuffer;
		mHandler.sendMessage(msg);
	}

	@Override
	public void Reconnect() {
		startReconnect();
	}
	/**
	 * Runs only when reconnecting is allowed and no other reconnect loop is active, and only with
	 * a saved IP and password.
	 */
	public void startReconnect() {
		if (!startReconnect || isTwoLink)
			return;
		String ip = mSetupData.read(LastLinkIp, "");
		String pwd = mSetupData.read(PWD, "");
		if (ip.equals("") || pwd.equals("")) {
			
			MyLog.log("没有连接成功的IP");
			return;
		}
		MyLog.log("开始重连");
		isTwoLink = true;
		
		new Thread() {
			@Override
			public void run() {
				int maxReconnectCount=5;
				try {
					// With five rounds, rounds 0 to 3 each call reconnect and then wait 10 s;
					// round 4 posts 217 and gives up, about 40 s after starting.
					for (int i = 0; i < maxReconnectCount; i++) {
						if(isLink)
						{
							MyLog.log("重连成功，退出重连");
							break;
						}
						if (i == maxReconnectCount-1) {
							MyLog.log("重连失败，退出重连");
							mHandler.sendEmptyMessage(217);
							close();
							break;
						}
						MyLog.log("重连");
						String ip = mSetupData.read(LastLinkIp, "");
						String pwd = mSetupData.read(PWD, "");
						reconnect(ip, pwd);
						Thread.sleep(ConnectTime);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					isTwoLink = false;
				}
			}
		}.start();
		

	}
	private boolean isTwoLink = false;
	@Override
	public boolean isLink() {
		return isLink;
	}

	@Override
	public boolean haveIp() {
		String ip = mSetupData.read(LastLinkIp, "");
		String pwd = mSetupData.read(PWD, "");
		if (ip.equals("") || pwd.equals("")) {
			return false;
		}
		return true;
	}

	
	/**
	 * Tears down the TCP side first, then reconnects through connect(ip, pwd), so the saved
	 * password is again parsed as the UDP port.
	 */
	private void reconnect(final String lastlinkip, final String pwd) {

		close();
		if (lastlinkip == null || lastlinkip.equals(""))
			return;
		if (pwd == null || pwd.equals(""))
			return;
		new Thread() {
			public void run() {
				connect(lastlinkip, pwd);
			};
		}.start();

	}

	/**
	 * Stops the password sender first so it cannot send during teardown, and sends "end" before
	 * closing the streams; sendData carries it over the UDP socket when udp is set.
	 */
	public void close() {
		isLink = false;
		MyLog.log("关闭客服端");

		// The field is cleared only when the thread was not already interrupted.
		if (mySendPasswordThread != null) {
			if (!mySendPasswordThread.isInterrupted()) {

				mySendPasswordThread.interrupt();
				mySendPasswordThread = null;
			}
		}

		if (mOutputStream != null&&mSocket.isConnected()) {
			sendData("end");
		}
		try {
			if (mOutputStream != null) {
				MyLog.log("关闭输出流");
				mOutputStream.close();
				mOutputStream = null;
			}

			if (mInputStream != null) {
				mInputStream.close();
				mInputStream = null;
			}
			if (mSocket != null) {
				MyLog.log("关闭Socket");
				mSocket.close();
				mSocket = null;
			}
			if (mReadThread != null) {
				MyLog.log("关闭线程");
				mReadThread.interrupt();
				mReadThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.log("关闭客服端异常", e);
		}
	}

	/**
	 * Second byte 1 marks acceptance: reconnection is allowed, 211 is posted and the public ip and
	 * pwd fields are saved.
	 */
	private void pwd(byte[] buffer) {

		if (buffer.length >= 2) {
			switch (buffer[1]) {
			case 1:
				startReconnect = true;
				pwdOk = true;
				mHandler.sendEmptyMessage(211);
				saveLastIp(ip, pwd);
				break;
			}
		}
	}

	/**
	 * Empty values are never saved, which keeps the non-empty checks in haveIp and startReconnect
	 * meaningful.
	 */
	private void saveLastIp(String ip, String pwd) {
		if (ip == null || ip.equals(""))
			return;
		if (pwd == null || pwd.equals(""))
			return;
		mSetupData.save(LastLinkIp, ip);
		mSetupData.save(PWD, pwd);
	}
	private boolean isFindOk = false;
	
	private class FindIpThread extends Thread {
		/**
		 * Replaces any running scan pool; shutdownNow interrupts its probes, then a 100 ms pause
		 * follows before the new pool is made.
		 */
		public FindIpThread() {
			if (service != null) {
				service.shutdownNow();
				service = null;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			service = Executors.newFixedThreadPool(max_ThreadPowl);
		}

		@Override
		public void run() {
			// Keeps everything up to the last dot, so a.b.c.d becomes the prefix a.b.c.
			final String ip = SocketHelper.getLocalIpAddress(mContext).substring(
					0,
					SocketHelper.getLocalIpAddress(mContext).lastIndexOf(".") + 1);
			for (int i = 0; i < 256; i++) {
				String temp = ip.substring(0, ip.lastIndexOf(".") + 1);
				// Probe order: i 0 to 49 map to hosts 100 to 149, i 100 to 149 to hosts 0 to 49,
				// and other i to themselves, so hosts 100 to 149 are queued first.
				if (i >= 0 && i < 50) {
					temp += i + 100;
				} else if (i >= 100 && i < 150) {
					temp += i - 100;
				} else {
					temp += i;
				}
				final String ip2 = temp;
				if (!ip2.equals(ip)) {
					service.submit(new Runnable() {
						@Override
						public void run() {
							findfortype(ip2, 2);
						}
					});
					// The last submission closes the pool and polls every 2 s until every probe
					// has finished, then posts 215.
					if (i == 255) {
						flag = false;
						service.shutdown();
						while (!service.isTerminated()) {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						mHandler.sendEmptyMessage(215);
					}
				}
			}
		}
	}

	private class ReadThread extends Thread {
		/**
		 * Counts consecutive failed or end-of-stream reads; any successful read resets it.
		 */
		private int id = 0;
		private String psw;
		int reconnectflag = 1;

		public ReadThread(String psw) {
			this.psw = psw;
		}

		public void run() {
			MyLog.log("客服端等待数据");
			try {
			
				startReconnect = true;
				if (mySendPasswordThread != null) {
					if (!mySendPasswordThread.isInterrupted()) {

						mySendPasswordThread.interrupt();
						mySendPasswordThread = null;
					}
				}
				mySendPasswordThread = new SendPasswordThread(psw);
				mySendPasswordThread.start();
				
				while (true) {
					if (mInputStream == null) {
						MyLog.log("mInputStream==null");
						break;
					}
					// Six consecutive bad reads end the loop.
					if (id > 5) {
						MyLog.log("重连退出");
						break;
					}
					byte[] buffer = new byte[512];

					int len = 0;

					try {
						len = mInputStream.read(buffer);
					} catch (IOException e1) {
						id++;
						continue;
					}
					if (len == -1) {
						id++;
						continue;
					} else {
						id = 0;
					}

					ProcessDataCommand(buffer, len);
					byte[] hexBuffer = MyByte.forIndex(buffer, len);

					Message msg = mHandler.obtainMessage();
					msg.what = 219;
					msg.obj = hexBuffer;
					mHandler.sendMessage(msg);
					if (isHanvWtPwd) {
						continue;
					}
					if (!pwdOk) {
						int i = isPwd(hexBuffer, len);
						if (i == 1) {
							pwdOk = true;
							MyLog.log("密码正确 " + hexBuffer[0] + " " + hexBuffer[1]);
							startReconnect = true;
							mHandler.sendEmptyMessage(211);
							saveLastIp(ip, pwd);

							if (mySendPasswordThread != null) {
								if (!mySendPasswordThread.isInterrupted()) {

									mySendPasswordThread.interrupt();
									mySendPasswordThread = null;
								}
							}
						} else if (i == 0) {
							MyLog.log("密码错误 " + hexBuffer[0] + " " + hexBuffer[1]);
							startReconnect = false;
							mHandler.sendEmptyMessage(220);
							reconnectflag = 0;
							break;
						}
					}
					// The exact 6-byte reply FA F0 00 01 4F 4B is reported as 221.
					if (len == 6 && buffer[0] == (byte) 0xfa
							&& buffer[1] == (byte) 0xF0 && buffer[2] == 0
							&& buffer[3] == 1 && buffer[4] == (byte) 0x4F
							&& buffer[5] == (byte) 0x4B) {

						mHandler.sendEmptyMessage(221);
						continue;

					}
				}

				MyLog.log("与服务器断开连接");
			} catch (Exception e) {
					e.printStackTrace();
					MyLog.log("读入数据异常", e);
			} finally {
				close();
				if (id > 5) {
					id = 0;
				}
				// Only a reader that saw an accepted password and no rejection triggers
				// reconnection and frees StartReadThread.
				if (pwdOk && reconnectflag == 1) {
					MyLog.log("重新连接" + reconnectflag);
					startReconnect();
					isTwoLink = false;
					ReadThreadIsStart=false;
				}
			}
			close();
			MyLog.log("客服端等待数据线程关闭");
			super.run();
		}
	}

	

	private class SendPasswordThread extends Thread {
		String psw;

		public SendPasswordThread(String psw) {
			this.psw = psw;
		}

		@Override
		public void run() {
			// Sends the password at i = 0, 16, 32 and 48, about 768 ms apart, in roughly 2.35 s in
			// all, stopping early on interrupt or acceptance.
			level: for (int i = 0; i < 49; i++) {
				try {
					if (isInterrupted())
						return;
					if (pwdOk)
						return;
					if (i % 16 == 0) {
						sendData(psw);
						Log.d("showdata", "send: " + psw);
					}
					Thread.sleep(48);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break level;
				}
			}
			super.run();
		}
	}

	private void findOk() {
		if (!isFindOk) {
			MyLog.log("搜索完毕");
			mHandler.sendEmptyMessage(215);
			isFindOk = true;
		}
	}

	/**
	 * Connects with an 8 s timeout, sends FIND and treats a reply of 12 bytes or more as found.
	 */
	public boolean findfortype(String ip, int count) {
		int findCount = count;
		Socket socket = null;
		OutputStream out = null;
		InputStream is = null;
		try {
			socket = new Socket();
			SocketAddress socAddress = new InetSocketAddress(ip, prot);

			socket.connect(socAddress, 8000);
			socket.setSoTimeout(ConnectTime / 2);
			out = socket.getOutputStream();
			out.write("FIND".getBytes("GBK"));
			Log.d("count", "1231231231231-," + this.count + "  ," + ip);
			is = socket.getInputStream();
			byte[] buffer = new byte[512];
			int length = is.read(buffer);
			MyLog.show16(ip + "接收数据:", buffer, length);
			// A short reply leaves findCount untouched, so the finally block retries it.
			if (length < 12) {
				is.close();
				out.close();
				socket.close();
				return false;
			}
			MyLog.log(ip);
			is.close();
			out.close();
			socket.close();
			socket = null;
			Log.d("count", "1231231231231ok-," + this.count + "  ," + ip);
			if (isFindOk)
				return false;
			// 已找到，不再重试
			findCount = 0;
			return true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {

			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
				if (is != null)
					is.close();
				if (socket != null && !socket.isClosed())
					socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 按剩余次数重试
			if (findCount > 0) {
				findCount--;
				return findfortype(ip, findCount);
			}
		}
	}

	/**
	 * Runs the same scan on the caller's thread and blocks it until every probe has finished.
	 */
	public void findIpThread() {
		flag = true;
		if (service != null) {
			service.shutdownNow();
			service = null;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		service = Executors.newFixedThreadPool(max_ThreadPowl);
				

		final String ip = SocketHelper.getLocalIpAddress(mContext).substring(
				0,
				SocketHelper.getLocalIpAddress(mContext).lastIndexOf(".") + 1);
		for (int i = 0; i < 256; i++) {
			String temp = ip.substring(0, ip.lastIndexOf(".") + 1);
			if (i >= 0 && i < 50) {
				temp += i + 100;
			} else if (i >= 100 && i < 150) {
				temp += i - 100;
			} else {
				temp += i;
			}
			final String ip2 = temp;
			if (!ip2.equals(ip)) {
				service.submit(new Runnable() {
					@Override
					public void run() {
						findfortype(ip2, 2);
					}
				});
				if (i == 255) {
					flag = false;
					service.shutdown();
					while (!service.isTerminated()) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					mHandler.sendEmptyMessage(215);
				}
			}

		}

	}

	/**
	 * Sends an encrypted 0xA8 every 500 ms while isUdpWork is set. An interrupt only cuts the
	 * sleep short; the loop stops when isUdpWork turns false or a newer thread replaces it.
	 */
	class SendThread extends Thread {

		@Override
		public void run() {
			while (isUdpWork && sendThread == this) {

				// Each keep-alive takes the writeEncrypt path; send failures never reach this
				// loop.
				writeEncrypt(new byte[] { (byte) 0xA8 });

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}

			}
		}
	}

	private UdpReadThread udpReadThread;
	public boolean flag = false;
	/**
	 * Every packet goes through the shared buf and ddp. All exceptions, timeouts included, are
	 * swallowed so the loop only ends when isUdpWork is cleared or a newer reader replaces it.
	 */
	private class UdpReadThread extends Thread {
		private int id = 0;
		private String psw;
		int reconnectflag = 1;

		public UdpReadThread(String psw) {
			this.psw = psw;
		}

		public void run() {
			while (isUdpWork && udpReadThread == this) {
				try {
					udp.receive(ddp);
					// buf is overwritten by the next receive, which is fine only because
					// ProcessDataCommand copies frame bytes into its own accumulator.
					ProcessDataCommand(ddp.getData(), ddp.getLength());

					byte[] hexBuffer = MyByte.forIndex(ddp.getData(),
							ddp.getLength());

					Message msg = mHandler.obtainMessage();
					msg.what = 219;
					msg.obj = hexBuffer;
					mHandler.sendMessage(msg);

				} catch (Exception e) {

				}

			}
		}
	}
	/**
	 * Interrupts a running scan without waiting for its probes to finish.
	 */
	public void closeService(){
		if(service!=null)
		{
			service.shutdownNow();
			service=null;
		}
		
	}


	@Override
	public void setDataProtocolService(DataProtocolInterface dataProtocol) {
		
	}
}
