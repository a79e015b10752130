/*
 * Keeps a TCP client link to a device on port 9999 and reports every state change to the UI as
 * integer Handler messages. A connect call runs on a background thread. It closes any old link,
 * opens the socket, and starts a read thread and a heartbeat thread. The read thread launches a
 * password sender and waits for a decoded 0xdd reply before it treats the password as accepted.
 * Incoming bytes are cut into 0x7e…0x7a frames, decoded by Encrypt and handed to the registered
 * DataProtocolInterface. When the read thread ends after an accepted password, a reconnect loop
 * finds the stored mac by UDP scan and reconnects to its current address. A separate sweep probes
 * every last-octet address of the local subnet with "FIND" through a thread pool.
 */
package com.wt.corelib.connect;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.wt.corelib.connect.listener.IScanListener;
import com.wt.corelib.constants.AppConstantsCoreLib;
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
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * State is shared through plain fields across the caller, the connect, read, heartbeat, password
 * and scan threads. isLink, pwdOk, startReconnect, isTwoLink and exitReconect together decide
 * whether a dropped link is retried.
 */
public class WifiTcpBin implements ConnectionInterface {
    private final int ConnectTime = 10000;
    DataProtocolInterface iDataProtocol;
    /**
     * Gate for startReconnect(). It is set true when a read thread starts and when the password is
     * accepted. It is set false on a rejected password or by stopConncet.
     */
    private boolean startReconnect;
    /**
     * True from a successful socket open until the next close(). isLink() returns it unless demo
     * mode is on.
     */
    public boolean isLink = false;
    private boolean isHanvWtPwd = false;
    private static final String LastLinkIp = "LastLinkIp";
    private static final String PWD = "pwd";
    /**
     * Set once the device confirms the password. It stops SendPasswordThread, and together with
     * reconnectflag it lets ReadThread's exit start a reconnect.
     */
    private boolean pwdOk = false;
    SendPasswordThread mySendPasswordThread = null;
    /**
     * Keeps StartReadThread from spawning a second reader. statrtConnect clears it before each
     * attempt.
     */
    private boolean ReadThreadIsStart = false;
    private final int NoWifi = 1;
    private final int HexError = 2;
    private Handler mHandler;
    private String mac;
    private Activity mContext;
    /**
     * Port used both by the data link and by the FIND probe.
     */
    public static final int prot = 9999;
    private int count;
    /**
     * Frame being assembled by ProcessDataCommand. It survives between reads, so a frame split
     * over two reads is joined. It is set to null after each completed frame.
     */
    private byte[] port_data_conmand = new byte[512];
    private int port_data_conmand_length;
    /**
     * True while a reconnect loop runs. It blocks a second loop, makes a successful connect send
     * 227 instead of 211, and suppresses 212 on failures.
     */
    private boolean isTwoLink = false;
    /**
     * Set by stopConncet so the reconnect loop gives up at its next pass. statrtConnect clears it.
     */
    private boolean exitReconect = false;
    private SetupData mSetupData;
    /**
     * Last target address and password. The reconnect loop replaces ip with the address the UDP
     * scan reports for the stored mac.
     */
    public String ip;
    public String pwd;
    int readInt;
    byte[] receviceBuffer;
    /**
     * 扫描的线程池
     */
    private ExecutorService service;

    /**
     * mSetupData holds the last ip and password that saveLastIp writes and haveIp reads.
     */
    protected WifiTcpBin(Handler mHandler, Activity mContext) {
        this.mHandler = mHandler;
        this.mContext = mContext;
        mSetupData = SetupData.getSetupData(mContext);
    }

    /**
     * A null or empty local address means no Wi-Fi. In that case it sends 225, plus 215 (the same
     * message a finished sweep sends), and returns false.
     */
    public boolean isLink2Wifi() {
        boolean isPass = true;
        if (SocketHelper.getLocalIpAddress(mContext) == null
                || SocketHelper.getLocalIpAddress(mContext).equals("")) {
            /********** 未连接WiFi ********/
            MyLog.log("连接wifi异常");
            isPass = false;
            MyLog.log("搜索完毕");
            mHandler.sendEmptyMessage(225);
            mHandler.sendEmptyMessage(215);
        }

        return isPass;
    }

    /***
     * 连接设备
     *
     * @param ip       ip地址
     * @param pwd      密码
     * @param mac 设备的mac
     */
    @Override
    public void connect(final String ip, final String pwd, String mac) {
        // 有mac 因为重连的时候ip会变
        this.mac = mac;
        // The socket work runs off the caller's thread because statrtConnect can block for up to 6
        // s. Its result arrives only as Handler messages.
        new Thread() {
            public void run() {
                super.run();
                statrtConnect(ip, pwd);
            }

            ;
        }.start();

    }

    /**
     * Used by reconnect. It leaves the stored mac unchanged.
     */
    private void connect(final String ip, final String pwd) {
        new Thread() {
            public void run() {
                super.run();
                statrtConnect(ip, pwd);
            }

            ;
        }.start();

    }

    /**
     * Each attempt resets the search latch, the reader latch and exitReconect. It then closes the
     * old link so its threads and streams stop before the fields are reused.
     */
    private void statrtConnect(final String ip, final String pwd) {
        try {
            isFindOk = true;
            ReadThreadIsStart = false;
            exitReconect = false;
            Log.e("tag", "关闭4");
            close();
            if (isLink) {
                Thread.sleep(1000);
            }
            WifiTcpBin.this.ip = ip;
            WifiTcpBin.this.pwd = pwd;
            mSocket = new Socket();
            SocketAddress socAddress = new InetSocketAddress(ip, prot);
            // Connect waits at most 6000 ms. After that, each read times out after 2000 ms, and
            // ReadThread counts each timeout as a missed read.
            mSocket.connect(socAddress, 6000);
            mSocket.setSoTimeout(2000);
            if (mSocket != null && mSocket.isConnected()) {
                mOutputStream = mSocket.getOutputStream();
                mInputStream = mSocket.getInputStream();
                // Cleared before the reader starts so the password is sent again on every new
                // link.
                pwdOk = false;
                StartReadThread(pwd);
                StartHeatBeatThread();
                MyLog.log("连接@成功" + isTwoLink + " " + isLink);
                // 211 reports a fresh connect; 227 reports a connect made by the reconnect loop.
                if (!isTwoLink) {
                    mHandler.sendEmptyMessage(211);
                } else {
                    mHandler.sendEmptyMessage(227);
                }
                // isLink is raised only after both threads are running. Clearing isTwoLink lets a
                // later drop start a new reconnect loop.
                isLink = true;
                isTwoLink = false;

            } else {
                MyLog.log("连接失败1");
                close();
                isLink = false;
                mHandler.sendEmptyMessage(212);
            }

        } catch (UnknownHostException e) {
            isLink = false;
            e.printStackTrace();
            MyLog.log("连接服务器异常", e);
            MyLog.log("连接失败2");
            close();
            if (!isTwoLink) {
                mHandler.sendEmptyMessage(212);
            }
        } catch (IOException e) {
            isLink = false;
            MyLog.log("连接服务器异常", e);
            e.printStackTrace();
            MyLog.log("连接失败3");
            if (!isTwoLink) {
                mHandler.sendEmptyMessage(212);
            }

            close();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            if (!isTwoLink) {
                mHandler.sendEmptyMessage(212);
            }

            close();
        }

    }

    /***
     * 启动客户端接受数据的线程
     *
     * @param psw 重连的时候的密码
     */
    private void StartReadThread(String psw) {
        // A second call while a reader is recorded only logs, so one connection never gets two
        // readers.
        if (ReadThreadIsStart) {
            System.out.println("butingzhi");
        } else {
            mReadThread = new ReadThread(psw);
            mReadThread.start();
            ReadThreadIsStart = true;
        }
    }

    /***
     * 关闭链接 由app主动停止链接
     */
    @Override
    public void stopConncet() {
        // Clearing startReconnect and setting exitReconect keep both the reader's exit and any
        // running reconnect loop from reconnecting. 226 reports the stop.
        startReconnect = false;
        isTwoLink = false;
        exitReconect = true;
        Log.e("tag", "关闭5");
        close();
        mHandler.sendEmptyMessage(226);
    }

    @Override
    public void write(byte[] buffer) {
        // Null input is only logged. When not linked the caller gets 223 and nothing is sent.
        if (buffer == null) {
            MyLog.log("write buffer == null");
        } else {
            if (!isLink()) {
                mHandler.sendEmptyMessage(223);
            } else {

                MyLog.v("tag_send",
                        "发送命令:" + Myhex.buffer2String(buffer));
                sendData(buffer);
            }

        }
    }

    /***
     * 发送数据
     *
     * @param str
     */
    private void sendData(String str) {
        // Strings such as the password and the "WTZ" heartbeat go out as GBK bytes. Null is
        // ignored.
        if (str != null) {
            try {
                sendData(str.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                MyLog.log("发送数据异常", e);
            }
        }

    }

    /**
     * Replaced by each statrtConnect and nulled by close(), which other threads can call at any
     * moment.
     */
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private Socket mSocket;
    private ReadThread mReadThread;
    private HeartBeatThread myHeartBeatThread;

    private void sendData(byte[] buffer) {
        if (buffer == null) {
            MyLog.log("sendData buffer == null");
        } else {
            // close() may null the fields meanwhile: each is read once
            OutputStream out = mOutputStream;
            Socket socket = mSocket;
            if (out != null && socket != null && socket.isConnected()) {
                try {
                    out.write(buffer);

                    out.flush();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    MyLog.log("发送数据异常", e);
                } catch (IOException e) {
                    e.printStackTrace();
                    MyLog.log("发送数据异常", e);
                }
            } else {
                // The link is already closed, so it reports 223 as write does.
                mHandler.sendEmptyMessage(223);

            }
        }
    }

    /**
     * 发送数据
     */
    @Override
    public void writeEncrypt(byte[] buffer) {
        // Wraps the payload with Encrypt.sendMessage, then passes it through write, so the link
        // check runs again before sending.
        if (buffer == null) {
            MyLog.log("writeAgreement:buffer==null");
        } else {
            if (!isLink()) {
                mHandler.sendEmptyMessage(223);
            } else {
                MyLog.d("tag_send",
                        "发送数据:" + MyByte.buffer2String(buffer));
                byte[] send = Encrypt.sendMessage(buffer, buffer.length);
                write(send);
            }
        }
    }

    /**
     * 验证密码
     *
     * @return -1,未收到，0密码错误，1密码正确
     */
    private int isPwd(byte[] bufferOld, int readInt) {
        // The raw read is decoded by Encrypt.ProcessCommand. A decoded reply starting 0xdd 0x01
        // gives 1 and 0xdd 0x00 gives 0. Null or anything else gives -1, so ReadThread keeps
        // waiting and checks the next read.
        byte[] buffer = Encrypt.ProcessCommand(bufferOld, readInt);
        MyLog.show16("密码验证:", buffer);
        if (buffer == null) {
            MyLog.log("密码验证为空");
            return -1;
        } else if (buffer[0] == (byte) 0xdd && buffer[1] == 0x01) {
            return 1;
        } else if (buffer[0] == (byte) 0xdd && buffer[1] == 0x00) {
            return 0;
        } else {
            return -1;
        }
    }

    /***
     * 处理数据的指令
     *
     * @param buffer 数据
     * @param len    长度
     */
    private void ProcessDataCommand(byte[] buffer, int len) {
        // Scans byte by byte. 0x7e opens a fresh 512-byte frame and drops any partial one; 0x7a
        // closes the open frame and hands it to ProcessData. Other bytes are kept only while a
        // frame is open and shorter than 512. Example: a read of 7e 01 followed by a read of 02 7a
        // yields one frame 7e 01 02 7a of length 4.
        for (int i = 0; i < len; i++) {
            if (buffer[i] == (byte) 0x7e) {
                port_data_conmand = new byte[512];
                port_data_conmand[0] = 0x7e;
                port_data_conmand_length = 1;
            } else if (buffer[i] == (byte) 0x7a) {
                // A 0x7a with no open frame, or with a frame already at 512 bytes, stops the scan
                // of the rest of this read.
                if (port_data_conmand == null || port_data_conmand_length >= 512) {
                    break;
                }
                port_data_conmand[port_data_conmand_length] = 0x7a;
                port_data_conmand_length++;
                ProcessData(port_data_conmand, port_data_conmand_length);
                // Reset so bytes that arrive before the next 0x7e are ignored.
                port_data_conmand_length = 0;
                port_data_conmand = null;
            } else {
                if (port_data_conmand_length != 0 && port_data_conmand != null
                        && port_data_conmand_length < 512) {
                    port_data_conmand[port_data_conmand_length] = buffer[i];
                    port_data_conmand_length++;
                }
            }
        }
    }

    /***
     * 处理数据
     *
     * @param bufferOld 数据
     * @param len       长度
     */
    private void ProcessData(byte[] bufferOld, int len) {

        Log.v("tagRece",
                "收到指令" + Myhex.buffer2String(bufferOld, len));
        // Each complete frame is decoded. A null result is dropped. Exceptions from the protocol
        // handler are caught here so the read thread keeps running.
        byte[] buffer2 = Encrypt.ProcessCommand(bufferOld, len);
        Log.d("tagRece",
                "收到解析" + Myhex.buffer2String(buffer2));
        if (buffer2 == null) {
            Log.i("tag", "buffer2 == null ");

        } else {
            if (iDataProtocol != null) {
                try {
                    iDataProtocol.processData(buffer2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /***
     * 重连
     */
    @Override
    public void Reconnect() {

        startReconnect();
    }

    /***
     * 私有的重连方法
     */
    public void startReconnect() {

        // Only runs after a read thread has started or a password was accepted, and not after
        // stopConncet or a rejected password.
        if (startReconnect) {
            if (isTwoLink) {
                Log.e("tag", "istwolink");
            } else {
                MyLog.log("开始重连startReconnect");
                // Set before the thread starts, so another call made while this loop runs takes
                // the istwolink branch.
                isTwoLink = true;
                new Thread() {
                    public void run() {
                        // Five passes. A link present at the start of any pass ends the loop.
                        // Passes 0–3 each scan and try a reconnect, then wait 13 s. Pass 4 sends
                        // 217 and closes if still unlinked, so an absent device is given up after
                        // about 52 s.
                        for (int i = 0, length = 5; i < length; i++) {

                            if (isLink) {
                                MyLog.log("重连成功，退出重连  ");
                                isTwoLink = false;// 重连结束
                                break;
                            } else {
                                if (i == 4) {
                                    MyLog.log("重连失败，退出重连" + i + " " + length);
                                    isTwoLink = false;// 重连结束
                                    mHandler.sendEmptyMessage(217);
                                    close();
                                    break;
                                } else {
                                    // Set by stopConncet. It ends the loop with 217 instead of
                                    // scanning again.
                                    if (exitReconect) {// 主动退出
                                        mHandler.sendEmptyMessage(217);
                                        Log.e("tag", "lostlink 关闭");
                                        close();
                                        break;
                                    } else {

                                        MyLog.log("重连失败，开始第" + i + "次重连");
                                        // The device whose mac matches the stored mac replaces ip,
                                        // because its address can change. When the scan ends,
                                        // reconnect uses that ip, or the old one if nothing
                                        // matched. The 8 s sleep runs on the callback's thread,
                                        // not on this loop.
                                        UdpUtils.scan(new IScanListener() {

                                            @Override
                                            public void OnFindOneIp(ConnectDevice cdevice) {
                                                if (cdevice.getMac().equals(mac)) {

                                                    ip = cdevice.getAddress();
                                                }
                                            }

                                            @Override
                                            public void OnFindFinished() {
                                                reconnect(ip, pwd);
                                                try {
                                                    Thread.sleep(8000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }


                                            }
                                        });
                                        try {
                                            // Gives the scan and the connect attempt, which can
                                            // take 6 s, time to finish before the next pass checks
                                            // isLink.
                                            Thread.sleep(13000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    ;
                }.start();
            }
        } else {
            Log.e("tag", "startReconnect");
        }

    }

    /**
     * Closes the old link first. With an empty ip or password no attempt is made. Otherwise
     * statrtConnect ends up running two threads away from the reconnect loop, because connect
     * starts its own thread too.
     */
    private void reconnect(final String lastlinkip, final String pwd) {
        Log.e("tag", "关闭2");
        close();
        if (lastlinkip == null || lastlinkip.equals("") || pwd == null
                || pwd.equals("")) {

        } else {
            new Thread() {
                public void run() {
                    connect(lastlinkip, pwd);
                }

                ;
            }.start();

        }
    }

    /**
     * 关闭客户端
     */
    public void close() {
        // isLink drops first so write and the reconnect loop see the loss at once. Then, in order:
        // stop the password sender and heartbeat, shut the scan pool, close the streams and
        // socket, and interrupt the reader. Closing the socket also ends a read that is blocking.
        // The reader, heartbeat, connect and stop paths all call this, so it can run repeatedly;
        // each step checks for null.
        isLink = false;
        MyLog.log("关闭客户端");
        if (mySendPasswordThread != null && !mySendPasswordThread.isInterrupted()) {
            mySendPasswordThread.interrupt();
            mySendPasswordThread = null;
        }
        StopHeatBeatThread();
        if (mOutputStream != null) {
            mSocket.isConnected();
        }
        // shutdown only stops the pool from taking new probes; probes already running finish.
        if (service != null) {
            service.shutdown();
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
            MyLog.log("关闭客户端异常", e);
        }
    }

    /***
     * 处理密码验证的应答
     */
    private void pwd(byte[] buffer) {
        // A second byte of 1 marks the password accepted, re-enables reconnect and stores ip and
        // pwd. Any other value, or an array shorter than 2, changes nothing.
        if (buffer.length >= 2) {
            switch (buffer[1]) {
                case 1:
                    startReconnect = true;
                    pwdOk = true;
                    saveLastIp(ip, pwd);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs 49 ticks of 48 ms and sends at ticks 0, 16, 32 and 48. That is four sends about 768 ms
     * apart over roughly 2.35 s. It stops as soon as pwdOk is set or it is interrupted.
     */
    private class SendPasswordThread extends Thread {

        String psw;

        public SendPasswordThread(String psw) {
            this.psw = psw;
        }

        @Override
        public void run() {
            for (int i = 0; i < 49; i++) {
                try {
                    if (!isInterrupted() && !pwdOk) {
                        if (i % 16 == 0) {
                            sendData(psw);
                            Log.d("showdata", "send: ***");
                        }

                        Thread.sleep(48);
                    } else {
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }

            super.run();
        }

    }

    private class ReadThread extends Thread {

        /**
         * Counts failed reads in a row. A timeout or end of stream adds one, any data resets it to
         * 0, and at 4 the loop ends.
         */
        private int id = 0;
        private String psw;

        /**
         * Cleared on a rejected password so the thread's exit sends 226 instead of reconnecting.
         */
        int reconnectflag = 1;

        public ReadThread(String psw) {
            this.psw = psw;
        }

        @Override
        public void run() {
            MyLog.log("客服端等待数据");
            try {
                // Set at start so that a drop after the password is accepted can start a
                // reconnect.
                startReconnect = true;
                // Replaces any earlier password sender so only one sends for this link.
                if (mySendPasswordThread != null
                        && !mySendPasswordThread.isInterrupted()) {
                    mySendPasswordThread.interrupt();
                    mySendPasswordThread = null;
                }
                mySendPasswordThread = new SendPasswordThread(psw);
                mySendPasswordThread.start();

                while (true) {
                    if (mInputStream != null) {
                        if (id <= 3) {
                            // The stream is fetched again from mSocket on each pass. Once close()
                            // has nulled mSocket this throws, and the outer catch sends the thread
                            // to its finally block.
                            mInputStream = mSocket.getInputStream();
                            receviceBuffer = new byte[512];
                            readInt = 0;
                            try {
                                // With the 2000 ms socket timeout, each miss costs about 3 s (the
                                // timeout plus a 1 s sleep). Four misses in a row, roughly 12 s,
                                // end the link.
                                readInt = mInputStream.read(receviceBuffer);

                            } catch (IOException e) {
                                Log.i("tag", "读取信息超时  次数" + id);
                                id++;
                                Thread.sleep(1000);
                                e.printStackTrace();
                                continue;
                            }
                            // -1 means the peer closed the stream. It is counted like a timeout.
                            if (readInt == -1) {
                                id++;
                                System.out.println("id+++" + id);

                                Thread.sleep(1000);
                            } else {
                                id = 0;
                                Log.i("tag",
                                        "read" + readInt);
                                ProcessDataCommand(receviceBuffer,
                                        readInt);
                                // Until the password is accepted, each read is also checked as a
                                // password reply. The same bytes have already gone through
                                // ProcessDataCommand.
                                if (!isHanvWtPwd && !pwdOk) {
                                    Log.v("tag", " " + readInt);
                                    byte[] bu3 = MyByte.forIndex(
                                            receviceBuffer, readInt);

                                    int pwd = isPwd(bu3, readInt);
                                    if (pwd == 1) {
                                        pwdOk = true;
                                        MyLog.log("密码正确 " + bu3[0] + " " + bu3[1]);
                                        startReconnect = true;
                                        mHandler.sendEmptyMessage(214);
                                        saveLastIp(ip, WifiTcpBin.this.pwd);
                                    } else if (pwd == 0) {
                                        MyLog.log("密码错误 " + bu3[0] + " "
                                                + bu3[1]);
                                        // A rejected password disables reconnect, sends 220 and
                                        // marks this thread's exit as final.
                                        startReconnect = false;
                                        mHandler.sendEmptyMessage(220);
                                        reconnectflag = 0;
                                    }
                                }
                            }
                        } else {
                            MyLog.log("退出进入重连" + id);
                            break;
                        }
                    } else {
                        MyLog.log("mInputStream==null");
                        break;
                    }

                }
                MyLog.log("与服务器断开连接");
            } catch (Exception e) {
                e.printStackTrace();
                MyLog.log("读入数据异常", e);
            } finally {

                // Every exit path closes the link. It reconnects only if the password was accepted
                // and never rejected; otherwise it sends 226. ReadThreadIsStart is cleared so the
                // reconnect can start a new reader.
                Log.e("tag", "关闭1");
                close();
                if (id > 5) {
                    id = 0;
                }
                if (pwdOk && reconnectflag == 1) {
                    MyLog.log("重新连接" + reconnectflag);
                    startReconnect();
                    ReadThreadIsStart = false;
                    return;
                } else {
                    mHandler.sendEmptyMessage(226);
                }

            }
            MyLog.log("客服端等待数据线程关闭");
            super.run();
        }
    }

    /***
     * 判断是否连接
     */
    @Override
    public boolean isLink() {
        // In demo mode every link check passes, so write sends even without a socket.
        if (AppConstantsCoreLib.isDemo) {
            return true;
        } else {
            return isLink;
        }
    }

    /***
     * 保存最后的链接ip 和密码
     *
     * @param lastlinkip
     * @param pwd
     */
    private void saveLastIp(String lastlinkip, String pwd) {
        // Stores the pair only when both values are non-empty, so haveIp never sees half a pair.
        if (lastlinkip == null || lastlinkip.equals("") || pwd == null
                || pwd.equals("")) {

        } else {
            mSetupData.save(LastLinkIp, lastlinkip);
            mSetupData.save(PWD, pwd);
        }
    }

    private boolean isFindOk = false;

    /**
     * 搜索完成
     */
    private void findOk() {
        // Sends 215 once, then latches. statrtConnect sets the latch, so after any connect attempt
        // this sends nothing.
        if (!isFindOk) {
            MyLog.log("搜索完毕");
            mHandler.sendEmptyMessage(215);// 搜索完毕
            isFindOk = true;
        }

    }

    /***
     * 搜索设备
     *
     * @param ip     ip地址
     * @param refind 查找次数
     */
    public boolean findfortype(final String ip, int refind) {

        Socket mSocket = null;
        OutputStream mOutputStream = null;
        InputStream IinputStream = null;
        boolean isnoaddseek = false;
        int findCount = refind;
        try {
            mSocket = new Socket();

            SocketAddress socAddress = new InetSocketAddress(ip, prot);
            mSocket.connect(socAddress, 8000);
            mSocket.setSoTimeout(5000);

            mOutputStream = mSocket.getOutputStream();
            mOutputStream.write("FIND".getBytes("GBK"));

            Log.d("count", "1231231231231-," + count + "  ," + ip);

            IinputStream = mSocket.getInputStream();
            byte[] buffer = new byte[512];
            int read = IinputStream.read(buffer);
            MyLog.show16(ip + "接收数据:", buffer, read);
            if (read < 12) {
                IinputStream.close();
                mOutputStream.close();
                mSocket.close();
                return isnoaddseek;
            }

            MyLog.log(ip);
            IinputStream.close();
            mOutputStream.close();
            mSocket.close();

            Log.d("count", "1231231231231ok-," + count + "  ," + ip);
            // 搜索尚未结束时找到设备，不再重复查找
            if (!isFindOk) {
                findCount = 0;
                isnoaddseek = true;
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            try {
                if (mOutputStream != null) {
                    mOutputStream.close();
                }
                if (IinputStream != null) {
                    IinputStream.close();
                }
                if (mSocket != null && !mSocket.isClosed()) {
                    mSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (findCount > 0) {
                findCount--;
                return findfortype(ip, findCount);
            }

        }

        return isnoaddseek;
    }

    /**
     * 是否保存过
     */
    @Override
    public boolean haveIp() {
        // True only when both the last ip and the password were saved non-empty.
        String ip = mSetupData.read(LastLinkIp, "");
        String pwd = mSetupData.read(PWD, "");
        if (ip.equals("") || pwd.equals("")) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Runs on the caller's thread and blocks until the sweep ends. It shuts down any running pool,
     * waits 100 ms, starts a 255-thread pool, and submits one findfortype(ip, 2) per last octet
     * 0–255 of the local address. A missing local address throws here; isLink2Wifi checks for that
     * case.
     */
    public void findIpThread() {
        flag = true;
        if (service != null) {
            service.shutdownNow();
            service = null;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        service = Executors.newFixedThreadPool(max_ThreadPowl);
        String m_ip = SocketHelper.getLocalIpAddress(mContext)
                .substring(
                        0,
                        SocketHelper.getLocalIpAddress(mContext).lastIndexOf(
                                ".") + 1);
        for (int i = 0; i < 256; i++) {
            // 先扫描100~149，再扫描0~49，其余按顺序
            int index;
            // Traced: i 0–49 gives .100–.149, i 50–99 keeps .50–.99, i 100–149 gives .0–.49, and i
            // 150–255 keep .150–.255. Each octet is probed exactly once.
            if (i >= 0 && i < 50) {
                index = i + 100;
            } else if (i >= 100 && i < 150) {
                index = i - 100;
            } else {
                index = i;
            }
            final String ip2 = m_ip
                    .substring(0, m_ip.lastIndexOf(".") + 1) + index;
            if (!ip2.equals(m_ip)) {
                service.submit(new Runnable() {

                    @Override
                    public void run() {
                        findfortype(ip2, 2);
                    }
                });
                // After the last submit the pool is closed to new work and polled every 2 s. 215
                // is sent only after every probe has returned.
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
                    mHandler.sendEmptyMessage(215);// 搜索完毕
                }

            }

        }
    }

    /**
     * 扫描线程
     *
     */
    private class FindIpThread extends Thread {

        public FindIpThread() {

            if (service != null) {
                service.shutdownNow();
                service = null;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            service = Executors.newFixedThreadPool(max_ThreadPowl);
        }

        @Override
        public void run() {
            String m_ip = SocketHelper.getLocalIpAddress(mContext)
                    .substring(
                            0,
                            SocketHelper.getLocalIpAddress(mContext).lastIndexOf(
                                    ".") + 1);

            for (int i = 0; i < 256; i++) {
                int index;
                if (i >= 0 && i < 50) {
                    index = i + 100;
                } else if (i >= 100 && i < 150) {
                    index = i - 100;
                } else {
                    index = i;
                }

                final String ip2 = m_ip
                        .substring(0, m_ip.lastIndexOf(".") + 1) + index;
                if (!ip2.equals(m_ip)) {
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
                        mHandler.sendEmptyMessage(215);// 搜索完毕
                    }

                }

            }
        }
    }

    /**
     * Up to 255 probes run at once, so a full sweep takes roughly as long as the slowest single
     * address.
     */
    private static final int max_ThreadPowl = 255;
    private FindIpThread findIpThread;
    /**
     * True while a sweep is submitting probes, false once the last one has been submitted.
     */
    public boolean flag = false;

    /**
     * shutdownNow also interrupts running probes. Nulling the pool means close() has nothing left
     * to shut.
     */
    public void closeService() {
        if (service != null) {
            service.shutdownNow();
            service = null;
        }
    }

    /***
     * 开启心跳包的线程
     */
    private void StartHeatBeatThread() {
        // Interrupts any previous heartbeat so only one sends on the link.
        if (myHeartBeatThread != null && !myHeartBeatThread.isInterrupted()) {
            myHeartBeatThread.interrupt();
            myHeartBeatThread = null;
        }
        myHeartBeatThread = new HeartBeatThread();
        myHeartBeatThread.start();
    }

    /***
     * 关闭心跳包的线程
     */
    private synchronized void StopHeatBeatThread() {
        if (myHeartBeatThread != null && !myHeartBeatThread.isInterrupted()) {
            myHeartBeatThread.interrupt();
            myHeartBeatThread = null;
        }
    }

    /**
     * Sends "WTZ" every 10 s (100 sleeps of 100 ms). The check on each 100 ms step lets it stop
     * within 0.1 s once it is interrupted or close() nulls mInputStream.
     */
    private class HeartBeatThread extends Thread {

        @Override
        public void run() {
            MyLog.log("心跳包");
            while (!isInterrupted()) {
                try {
                    for (int i = 0; i < 100; i++) {

                        if (isInterrupted() || mInputStream == null) {
                            return;
                        }
                        Thread.sleep(100);
                    }
                    if (mSocket != null && !isInterrupted()) {

                        sendData("WTZ");// 立即发送心跳包
                        MyLog.log("发送心跳包");
                    } else {
                        break;
                    }

                } catch (InterruptedException e) {
                    break;// stopped by close(): the socket may already be a new link's
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.log("心跳包关闭线程");
                    Log.d("close", "close11");
                    close();
                }

            }
            MyLog.log("心跳包线程关闭");
            super.run();
        }
    }

    @Override
    public void setDataProtocolService(DataProtocolInterface service) {
        // The handler receives every decoded frame from ProcessData. While it is null, frames are
        // dropped.
        iDataProtocol = service;
    }

}
