/*
 * Runs UDP exchanges with devices on port 5000 through one shared, lazily created DatagramSocket
 * with a 2-second receive timeout. scan sends probes and turns matching replies into ConnectDevice
 * objects for an IScanListener. getAddress and apConfig each start a sender thread, a receiver
 * thread and a timeout thread: getAddress reports server address or version replies, and apConfig
 * first finds the device's real address, then sends SSID and key commands and waits for a
 * confirmation. isWorkingFlag keeps getAddress and apConfig from overlapping, and every receive
 * loop runs until isReceivceFlag is cleared by a sender, a scan timer or receiverTimeOut.
 */
package com.wt.corelib.connect;

import android.util.Log;

import com.wt.corelib.connect.listener.IAP2STAListener;
import com.wt.corelib.connect.listener.IScanListener;
import com.wt.corelib.constants.AppConstantsCoreLib;
import com.wt.corelib.help.DataHelp;
import com.wt.corelib.help.Myhex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class UdpUtils {
    /**
     * One socket shared by every flow, so receive loops running at the same time compete for the
     * same incoming datagrams; cleanUDP closes it and sets it back to null.
     */
    private static DatagramSocket udp;
    private static Thread workThread, receiverThread;
    private static int PortTI = 5000;
    /**
     * Port used for scan probes; the other flows send to 5000 directly.
     */
    private static int PortHF = 5000;
    /**
     * Receive buffer size in scan and getAddress; a longer datagram is truncated to this many
     * bytes by DatagramSocket.
     */
    private static int maxPacketLength = 60;
    /**
     * isWorkingFlag is true while a getAddress or apConfig run is active and is cleared by that
     * run's receiver thread; isReceivceFlag keeps receive loops alive and is written from several
     * threads, hence volatile.
     */
    private static volatile boolean isWorkingFlag = false, isReceivceFlag = false;

    /**
     * Creates the socket on first use; if creation throws, null is returned and the next call
     * tries again, so each flow calls this before its threads touch udp directly.
     */
    public static DatagramSocket getDatagramSocket() {
        if (udp == null) {
            try {
                udp = new DatagramSocket();
                // The 2000 ms timeout makes receive throw SocketTimeoutException, so loops recheck
                // their flags at least every 2 seconds.
                udp.setSoTimeout(2000);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return udp;
    }

    /**
     * Drops, with only a log line, any payload whose text contains "AT+UPURL=", so nothing sent
     * through here can carry that command; other errors such as an unresolvable host are printed
     * and never reach the caller.
     */
    private static void send(String ip, int port, byte[] b) {
        if (new String(b).contains("AT+UPURL=")) {
            Log.e("tagudp", "不准写入AT 更换服务器地址数据");
            return;
        }
        try {
            InetAddress inetAddress = InetAddress.getByName(ip);
            DatagramPacket dp = new DatagramPacket(b, b.length, inetAddress, port);

            log("", b);
            getDatagramSocket().send(dp);
        } catch (Exception e) {
            log(e);
        }
    }

    /**
     * Prints the tag and a hex dump of the bytes made by Myhex.buffer2String.
     */
    protected static void log(String tag, byte[] bs) {
        System.out.println(tag + ":" + Myhex.buffer2String(bs));
    }

    protected static void log(Object e) {
        System.out.println(e);
    }

    /**
     * Removes CR and LF so a user value cannot end an AT command line early and start another;
     * null is returned unchanged and becomes the text "null" when concatenated.
     */
    private static String stripLineBreaks(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\r", "").replace("\n", "");
    }


    /**
     * Stops any previous scan, then starts a sender that probes and ends the scan after about 3
     * seconds, and a receiver that reports each matching reply until then.
     */
    public static void scan(final IScanListener scanListener) {
        // Interrupting does not unblock a DatagramSocket.receive, so an old receiver notices only
        // at its next datagram or timeout.
        if (workThread != null && workThread.isAlive()) {
            workThread.interrupt();
        }
        if (receiverThread != null && receiverThread.isAlive()) {
            receiverThread.interrupt();
        }

        getDatagramSocket();
        workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Four probes 100 ms apart, then 2600 ms, so the flag is cleared about 4×100+2600
                // = 3000 ms after start; the receiver can run up to one more socket timeout after
                // that.
                for (int i = 0; i < 4; i++) {
                    send("", PortHF, new byte[]{});
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                try {
                    Thread.sleep(2600);
                } catch (InterruptedException e) {
                    // a newer scan took over: its flag is not this one's to clear
                    return;
                }
                isReceivceFlag = false;
            }
        });
        workThread.start();
        // Set before the receiver starts so its loop runs at least once.
        isReceivceFlag = true;
        receiverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("");
                while (isReceivceFlag && !Thread.currentThread().isInterrupted()) {
                    System.out.println("" + isReceivceFlag);
                    // A new buffer for each datagram, so bytes past a short reply are zeros rather
                    // than leftovers from the previous one.
                    byte[] recvBuf = new byte[maxPacketLength];
                    DatagramPacket recvPacket = new DatagramPacket(recvBuf,
                            recvBuf.length);
                    try {
                        udp.receive(recvPacket);
                        //收到返回 进行解析成connectDevice对象
                        byte[] buffer = recvPacket.getData();
                        System.out.println("" + Myhex.buffer2String(buffer));
                        // This sleep throws when the thread is interrupted, which is how a
                        // superseded receiver leaves the loop between datagrams.
                        Thread.sleep(20);
                        String deviceType = String.format("",
                                buffer[16], buffer[17], buffer[18]);
                        // A reply is accepted only if bytes 16 to 18 match the manufacturer, type
                        // and model constants; bytes 0 to 5 are then read as the MAC and bytes
                        // from 19 on as the name.
                        if (buffer[16] == AppConstantsCoreLib.DeviceManufacturer && buffer[17] == AppConstantsCoreLib.DeviceType && buffer[18] == AppConstantsCoreLib.DeviceModel) {
                            int length = 18;
                            ConnectDevice cd = new ConnectDevice();
                            cd.setAddress(recvPacket.getAddress().getHostAddress()
                                    .toString());
                            cd.setPort(recvPacket.getPort());
                            // Every discovered device is given status 2.
                            cd.setStatus(2);
                            cd.setDeviceType(deviceType);
                            //解析mac
                            String mac = String.format("", buffer[0],
                                    buffer[1], buffer[2], buffer[3], buffer[4], buffer[5]);
                            cd.setMac(mac);
                            // Length is getLength minus 19, so the name covers index 19 to the end
                            // of the datagram; for a 30-byte reply that is 11 bytes, indices 19 to
                            // 29.
                            byte[] nameBuffer = new byte[recvPacket.getLength() - length - 1];
                            //用System.arraycopy进行拷贝
                            System.arraycopy(buffer, 19, nameBuffer, 0, nameBuffer.length);
                            System.out.println("开始处理名字" + Myhex.buffer2String(nameBuffer));
                            //返回的name
                            String name = new String(nameBuffer, "utf-8");
                            System.out.println("开始处理名字-" + name);
                            cd.setName(name);
                            // Called on the receiver thread, not on the caller's thread.
                            scanListener.OnFindOneIp(cd);

                        }
                    } catch (InterruptedException e) {
                        // Restores the interrupt status so the check after the loop can see it.
                        Thread.currentThread().interrupt();
                        break;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        // A timeout only lets the loop recheck isReceivceFlag.
                        System.out.println("" + isReceivceFlag);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // An interrupted receiver was replaced by a newer scan, which has already set the
                // flag for its own receiver, so clearing it here would stop that scan.
                if (!Thread.currentThread().isInterrupted()) {
                    isReceivceFlag = false;
                }
                // Called once per receiver thread, including one that was superseded.
                scanListener.OnFindFinished();
            }
        });
        receiverThread.start();
    }


    /**
     * Blocks the calling thread for time seconds, then clears isReceivceFlag, which ends every
     * running receive loop, from any flow, within one socket timeout.
     */
    public static void receiverTimeOut(int time) {
        try {
            Thread.sleep(time * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        isReceivceFlag = false;
        Log.d("udp", "isReceiveThread flag " + isWorkingFlag);

    }

    public interface GetDataListener {
        void getServerAddress(String address);

        void getMyVersion(String version);

        void over();
    }

    /**
     * If a getAddress or apConfig run is active, blocks the caller for 4 s, stops the receive
     * loops and calls over without sending anything; otherwise starts sender, receiver and timeout
     * threads.
     */
    public static void getAddress(final GetDataListener listener, final String address) {
        if (isWorkingFlag) {
            receiverTimeOut(4);
            listener.over();
        } else {
            getDatagramSocket();
            isWorkingFlag = true;
            isReceivceFlag = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The sender's sleeps add up to 250+250+5×300+2000 = 4000 ms before it
                        // clears the receive flag.
                        send(address, 5000, new byte[]{});
                        Thread.sleep(250);
                        send(address, 5000, Myhex.hexStringToByte(""));
                        Thread.sleep(250);
                        send(address, 5000, Myhex.hexStringToByte(""));
                        Thread.sleep(300);
                        send(address, 5000, Myhex.hexStringToByte(""));
                        Thread.sleep(300);
                        send(address, 5000, Myhex.hexStringToByte(""));
                        Thread.sleep(300);
                        send(address, 5000, Myhex.hexStringToByte(""));
                        Thread.sleep(300);
                        send(address, 5000, Myhex.hexStringToByte(""));
                        Thread.sleep(300);
                        send(address, 5000, Myhex.hexStringToByte(""));
                        Thread.sleep(2000);
                        isReceivceFlag = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Replies that arrive during this 500 ms delay wait in the socket's
                        // receive queue.
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    while (isReceivceFlag) {
                        byte[] recvBuf = new byte[maxPacketLength];
                        DatagramPacket recvPacket = new DatagramPacket(recvBuf,
                                recvBuf.length);
                        try {
                            udp.receive(recvPacket);
                            byte[] buffer = recvPacket.getData();
                            String reStr = new String(buffer, 0, recvPacket.getLength());
                            Log.i("tagudp", "" + reStr);
                            if (reStr.contains("")) {//处理服务器地址
                                if (reStr.contains("http://")) {
                                    listener.getServerAddress(reStr.trim().split("")[1]);
                                } else {
                                    listener.getMyVersion(reStr.split("")[1]);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // over runs before isWorkingFlag is reset, so a new getAddress or apConfig
                    // started inside over still finds the flow busy.
                    listener.over();
                    isWorkingFlag = false;
                    Log.d("tagudp", "udp break");
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A backstop that ends receiving after 4 s even if the sender thread is stuck.
                    receiverTimeOut(4);
                }
            }).start();

        }
    }


    /**
     * Source address of the first reply accepted by DataHelp.isOurDeviceHF; the sender thread
     * reads it, and it may differ from the address passed in.
     */
    static String realAddress = null;

    /**
     * The discovery loop runs on the calling thread: up to 5 probes, each waiting up to one 2 s
     * timeout, so the caller can block for about 10 s before error(1).
     */
    public static void apConfig(final IAP2STAListener listener, final String address
            , final String ssid, final String encryptType, final String password) {
        if (!isWorkingFlag) {

            realAddress = null;
            // isSuccess states: 0 after this reset, 1 once the SSID and key commands are sent, 2
            // once a confirmation arrives after that.
            isSuccess = 0;
            getDatagramSocket();
            isWorkingFlag = true;
            isReceivceFlag = true;
            int count = 0;
            while (realAddress == null) {
                if (++count > 5) {
                    isWorkingFlag = false;
                    isReceivceFlag = false;
                    listener.error(1);
                    return;
                }
                send(address, 5000, new byte[]{});
                byte[] recvBuf = new byte[50];
                DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length);
                try {
                    udp.receive(recvPacket);

                    if (DataHelp.isOurDeviceHF(recvBuf, recvPacket.getLength())) {
                        // Later commands go to the device that answered rather than to the address
                        // passed in.
                        realAddress = recvPacket.getAddress().getHostAddress();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        send(realAddress, 5000, new byte[]{});
                        Thread.sleep(250);
                        send(realAddress, 5000, Myhex.hexStringToByte(""));
                        Thread.sleep(250);
                        //设置ssid
                        send(realAddress, 5000, ("AT+WSSSID=" + stripLineBreaks(ssid) + "\r\n").getBytes());
                        Thread.sleep(300);
                        //设置密码
                        send(realAddress, 5000, ("AT+WSKEY=" + stripLineBreaks(encryptType) + "," + stripLineBreaks(password) + "\r\n").getBytes());
                        Thread.sleep(300);
                        // Raised only after both commands are sent, so the receiver ignores any
                        // confirmation that arrives earlier.
                        isSuccess = 1;

                        send(realAddress, 5000, "".getBytes());
                        Thread.sleep(300);
                        send(realAddress, 5000, "".getBytes());
                        Thread.sleep(300);
                        send(realAddress, 5000, Myhex.hexStringToByte(""));

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Replies that arrive during this 700 ms delay stay queued on the socket.
                        Thread.sleep(700);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    while (isReceivceFlag) {
                        byte[] recvBuf = new byte[50];
                        DatagramPacket recvPacket = new DatagramPacket(recvBuf,
                                recvBuf.length);
                        try {
                            udp.receive(recvPacket);
                            byte[] buffer = recvPacket.getData();
                            String reStr = new String(buffer, "utf-8");
                            Log.v("tagudp", "" + reStr);
                            if (reStr.contains("") && isSuccess == 1 ) {
                                isSuccess = 2;//收到 配置成功 的标记
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reports true only if a confirmation arrived after the commands were sent.
                    listener.result((isSuccess==2));
                    isWorkingFlag = false;
                    Log.v("tagudp", "udp break");
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The sender's sleeps total only 1700 ms and it never clears the flag, so this
                    // 5 s timeout is what ends the receive loop.
                    receiverTimeOut(5);
                }
            }).start();

        } else {
            // Blocks the caller 4 s and clears isReceivceFlag, which also stops the running flow's
            // receiver early, then reports error 0.
            receiverTimeOut(4);
            listener.error(0);
        }
    }


    /**
     * Sends a fixed command sequence that includes AT+RELD twice from a background thread and
     * returns at once; no reply is read and no flag is touched.
     */
    public static void getReld(final String address) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    send(address, 5000, new byte[]{});
                    Thread.sleep(250);
                    send(address, 5000, Myhex.hexStringToByte(""));
                    Thread.sleep(250);
                    send(address, 5000, "AT+RELD\r\n".getBytes());
                    Thread.sleep(300);
                    send(address, 5000, "AT+RELD\r\n".getBytes());
                    Thread.sleep(300);
                    send(address, 5000, Myhex.hexStringToByte(""));
                    Thread.sleep(200);
                    send(address, 5000, Myhex.hexStringToByte(""));
                    Thread.sleep(200);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Written by apConfig's sender thread and read by its receiver thread, hence volatile.
     */
    private static volatile int isSuccess;
    /*     UDP传输完成后调用*/
    public static void cleanUDP() {
        // Closing the socket makes any receive loop still running fail on its next receive, so
        // call this only after all flows have finished; the next getDatagramSocket call creates a
        // fresh socket.
        if (udp != null) {
            udp.close();
            udp.disconnect();
        }
        udp = null;
    }
}
