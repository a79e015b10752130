/*
 * Frames byte payloads for sending, and checks and unpacks received frames. sendMessage writes
 * head 0x7e, a two-byte big-endian length, the payload and a two-byte sum of the payload. It
 * escapes each 0x70, 0x7a or 0x7e as 0x70 plus its low nibble, XORs every byte after the head with
 * AppConstantsCoreLib.encryptCode, escapes again and appends tail 0x7a. ProcessCommand undoes
 * these steps in reverse order. The Network pair uses head 'n', tail 'j' and escape '`' with no
 * XOR, so a frame must be read by the method matching the one that built it.
 */
package com.wt.corelib.help;

import com.wt.corelib.constants.AppConstantsCoreLib;

public class Encrypt {

	/**
	 * Returns null when length is not positive, the unescaped frame is under 7 bytes, the head is
	 * not 0x7e, the declared length overruns the frame, or the sum or tail check fails. Example:
	 * 7E E9 EB E8 EB E9 EA 7A becomes 7E 00 02 01 02 00 03 7A after XOR, with length 2 and sum 1+2
	 * equal to 0x0003, so it returns 01 02.
	 */
	public static byte[] ProcessCommand(byte[] command, int length)
	{
		byte[] data;
		if(length > 0)
		{
			byte[] command1= new byte[length];
			//把转义字符p处理掉
			int count=0;
			int index1 = 0;
			int i;
			for(i = 0;i < length;i++)
			{
				// The escape byte 0x70 plus the next byte restores the original, so 70 0E gives
				// 0x7E. The pair collapses to one byte, and count records how much shorter the
				// result is.
				if(command[i] == 'p' && i + 1 < length)
				{
					command1[index1] = (byte)(command[i]+command[i+1]);
					i++;
					count++;
				}
				else
				{
					command1[index1] = command[i];
				}
				index1 ++;
			}
			length = length - count;
		
			//整体异或处理
			i=1;
			index1=0;
			// XORs only positions 1 to length-2, because the sender leaves the head and the
			// appended tail unencrypted.
			while(i < (length-1))
			{
				command1[i] = (byte)(command1[i]^AppConstantsCoreLib.encryptCode);
				i++;
				index1++;	
			}
			
			// A second unescape is needed because the sender escaped both before and after XOR;
			// this pass undoes the earlier escape.
			count = 0;
			command = new byte [length];
			i=0;
			index1=0;
			while(i < length)
			{
				if(command1[i] == 'p' && i + 1 < length)
				{
					command[index1] = (byte)(command1[i]+command1[i+1]);
					i++;
					count++;
				}
				else
				{
					command[index1] = command1[i];
				}
				i++;
				index1 ++;
			}
			length = length - count;
			
					
			// The head, two length bytes, two sum bytes and the tail take six bytes, so a frame
			// with any payload needs at least seven.
			if(length < 7)
				return null;
			int index = 0;
			if(command[index] == 0x7e)
			{
				index ++;
				int commandlenth = byteToUnsigned(command[index])*256 + byteToUnsigned(command[index+1]);
				// The payload sits at 3 to n+2, the sum at n+3 and n+4 and the tail at n+5, so n
				// may be at most length-6.
				if(commandlenth > length - 6)
				{
					MyLog.log("长度不对"+MyByte.buffer2String(command1));
					return null;
				}

				int sum = 0; //累加值
				int checksum = byteToUnsigned(command[commandlenth+3])*256 + byteToUnsigned(command[commandlenth+4]);
				data= new byte[commandlenth];
				for(i = 0;i < commandlenth;i++)
				{
					sum = sum + byteToUnsigned(command[3+i]);
					data[i] = command[3+i];
				}
				if(sum==checksum && command[commandlenth+5]==0x7a)//通过了校验
				{
					return data;
				}
				
			}
		}

		return null;
	}

	//打包命令
	public static byte[] sendMessage(byte[] message,int len)
	{
		// Returns null when len is not positive. For message 01 02, the inner frame 7E 00 02 01 02
		// 00 03 is sent as 7E E9 EB E8 EB E9 EA 7A.
		byte[] sendmsg2 = null;
		if(len > 0)
		{
			// each byte may take two once escaped: head, length, message and sum
			byte[] send = new byte[1 + 2 * (len + 4)];
			int sum = 0;
			int index = 0;

			send[index] = 0x7e;
			index ++;
			// The high byte of len goes first. A byte equal to a marker value is written as 0x70
			// and its low nibble, so markers never appear inside the frame.
			byte temp = (byte) ((len/256) % 256);
			//在来一个自健全校验
			if(temp == 0x70 || temp == 0x7a ||temp == 0x7e)
			{
				send[index] = 0x70;
				index ++;
				send[index] = (byte)(temp & 0x0f);
				index ++;
			}
			else
			{
				send[index] = temp;
				index ++;
			}
			
			 temp = (byte) (len % 256);
			//在来一个自健全校验
			if(temp == 0x70 || temp == 0x7a ||temp == 0x7e)
			{
				send[index] = 0x70;
				index ++;
				send[index] = (byte)(temp & 0x0f);
				index ++;
			}
			else
			{
				send[index] = temp;
				index ++;
			}
			
			
			int i;
			for(i = 0;i < len;i++)
			{
				// The sum covers the unescaped payload bytes, which is what ProcessCommand adds up
				// after unescaping.
				sum = sum + byteToUnsigned(message[i]);
				// 在来一个自健全校验
				if (message[i] == 0x70 || message[i] == 0x7a || message[i] == 0x7e) {
					send[index] = 0x70;
					index++;
					send[index] = (byte) (message[i] & 0x0f);
					index++;
				} else {
					send[index] = message[i];
					index++;
				}
			}
			
			 temp = (byte) ((sum/256) % 256);
			//在来一个自健全校验
			if(temp == 0x70 || temp == 0x7a ||temp == 0x7e)
			{
				send[index] = 0x70;
				index ++;
				send[index] = (byte)(temp & 0x0f);
				index ++;
			}
			else
			{
				send[index] = temp;
				index ++;
			}
			
			 temp = (byte)(sum % 256);
			//在来一个自健全校验
			if(temp == 0x70 || temp == 0x7a ||temp == 0x7e)
			{
				send[index] = 0x70;
				index ++;
				send[index] = (byte)((temp)& 0x0f);
				index ++;
			}
			else
			{
				send[index] = temp;
				index ++;
			}
			
			//开始整体异或
			int index1=0;
			// After the first escape, any byte past the head may double again, hence twice index.
			byte[] sendmsg=new byte[2 * index];
			byte temp2;
			for(i = 0;i < index;i++)
			{
				// The head stays plain because the receiver also skips position 0 when XORing.
				if(i == 0)
				{
					sendmsg[index1] = send[i];
					index1++;
				}
				else
				{
					
					temp2 = (byte)(send[i] ^ AppConstantsCoreLib.encryptCode);
					// 在来一个自健全校验
					if (temp2 == 0x70 || temp2 == 0x7A || temp2 == 0x7E) {
						sendmsg[index1] = 0x70;
						index1++;
						sendmsg[index1] = (byte) ((temp2) & 0x0f);
						index1++;
					} else {
						sendmsg[index1] = temp2;
						index1++;
					}
				}
			}
		
			//截取实际所需的数据
			byte[] sendmsg1=new byte[index1];
			for(i=0;i<sendmsg1.length;i++)
			{
				sendmsg1[i]=sendmsg[i];
			}
			
			sendmsg2 = new byte[sendmsg1.length + 1];
			for (i = 0; i < sendmsg1.length; i++) {
				sendmsg2[i] = sendmsg1[i];
			}
			// The tail is appended after XOR and escaping, so the receiver gets a plain 0x7a.
			sendmsg2[sendmsg2.length - 1] = 0x7a;

			return sendmsg2;

		}
		
		return sendmsg2;
	}
	
	/**
	 * Runs the same steps and checks as ProcessCommand, with escape '`', head 'n', tail 'j' and no
	 * XOR. Its two unescape passes undo the sender's two escape passes.
	 */
	public static byte[] ProcessCommandNetwork(byte[] command, int length)
	{
		byte[] data;
		if(length > 0)
		{
			byte[] command1= new byte[length];
			//把`处理掉
			int count=0;
			int index1 = 0;
			int i;
			for(i = 0;i < length;i++)
			{
				if(command[i] == '`' && i + 1 < length)
				{
					command1[index1] = (byte)(command[i]+command[i+1]);
					i++;
					count++;
				}
				else
				{
					command1[index1] = command[i];
				}
				index1 ++;
			}
			length = length - count;
		
			i=1;
			index1=0;
			while(i < (length-1))
			{
				command1[i] = (byte)(command1[i]);
				i++;
				index1++;	
			}
			
			count = 0;
			command = new byte [length];
			i=0;
			index1=0;
			while(i < length)
			{
				if(command1[i] == '`' && i + 1 < length)
				{
					command[index1] = (byte)(command1[i]+command1[i+1]);
					i++;
					count++;
				}
				else
				{
					command[index1] = command1[i];
				}
				i++;
				index1 ++;
			}
			length = length - count;
			
					
			if(length < 7)
				return null;
			int index = 0;
			if(command[index] == 'n')
			{
				index ++;
				int commandlenth = byteToUnsigned(command[index])*256 + byteToUnsigned(command[index+1]);
				if(commandlenth > length - 6)
				{

					return null;
				}

				int sum = 0; //累加值
				int checksum = byteToUnsigned(command[commandlenth+3])*256 + byteToUnsigned(command[commandlenth+4]);
				data= new byte[commandlenth];
				for(i = 0;i < commandlenth;i++)
				{
					sum = sum + byteToUnsigned(command[3+i]);
					data[i] = command[3+i];
				}
				if(sum==checksum && command[commandlenth+5]=='j')//通过了校验
				{
					return data;
				}
				
			}
		}

		return null;
	}

	//打包命令
	public static byte[] sendMessageNetwork(byte[] message,int len)
	{
		// Uses the same layout as sendMessage with head 'n', escape '`' and tail 'j'. The second
		// pass does not XOR but escapes again, so each '`' from the first pass becomes '` 0x00',
		// which ProcessCommandNetwork's first pass turns back into '`'.
		byte[] sendmsg2 = null;
		if(len > 0)
		{
			// each byte may take two once escaped: head, length, message and sum
			byte[] send = new byte[1 + 2 * (len + 4)];
			int sum = 0;
			int index = 0;

			send[index] = 'n';
			index ++;
			byte temp = (byte) ((len/256) % 256);
			//在来一个自健全校验
			if(temp == '`' || temp == 'j' ||temp == 'n')
			{
				send[index] = '`';
				index ++;
				send[index] = (byte)(temp & 0x0f);
				index ++;
			}
			else
			{
				send[index] = temp;
				index ++;
			}
			
			 temp = (byte) (len % 256);
			//在来一个自健全校验
			if(temp == '`' || temp == 'j' ||temp == 'n')
			{
				send[index] = '`';
				index ++;
				send[index] = (byte)(temp & 0x0f);
				index ++;
			}
			else
			{
				send[index] = temp;
				index ++;
			}
			
			
			int i;
			for(i = 0;i < len;i++)
			{
				sum = sum + byteToUnsigned(message[i]);
				// 在来一个自健全校验
				if (message[i] == '`' || message[i] == 'j' || message[i] == 'n') {
					send[index] = '`';
					index++;
					send[index] = (byte) (message[i] & 0x0f);
					index++;
				} else {
					send[index] = message[i];
					index++;
				}
			}
			
			 temp = (byte) ((sum/256) % 256);
			//在来一个自健全校验
			if(temp == '`' || temp == 'j' ||temp == 'n')
			{
				send[index] = '`';
				index ++;
				send[index] = (byte)(temp & 0x0f);
				index ++;
			}
			else
			{
				send[index] = temp;
				index ++;
			}
			
			 temp = (byte)(sum % 256);
			//在来一个自健全校验
			if(temp == '`' || temp == 'j' ||temp == 'n')
			{
				send[index] = '`';
				index ++;
				send[index] = (byte)((temp)& 0x0f);
				index ++;
			}
			else
			{
				send[index] = temp;
				index ++;
			}
			
			int index1=0;
			byte[] sendmsg=new byte[2 * index];
			byte temp2;
			for(i = 0;i < index;i++)
			{
				if(i == 0)
				{
					sendmsg[index1] = send[i];
					index1++;
				}
				else
				{
					
					temp2 = (byte)(send[i]);
					// 在来一个自健全校验
					if (temp2 == '`' || temp2 == 'j' || temp2 == 'n') {
						sendmsg[index1] = '`';
						index1++;
						sendmsg[index1] = (byte) ((temp2) & 0x0f);
						index1++;
					} else {
						sendmsg[index1] = temp2;
						index1++;
					}
				}
			}
		
			//截取实际所需的数据
			byte[] sendmsg1=new byte[index1];
			for(i=0;i<sendmsg1.length;i++)
			{
				sendmsg1[i]=sendmsg[i];
			}
			
			sendmsg2 = new byte[sendmsg1.length + 1];
			for (i = 0; i < sendmsg1.length; i++) {
				sendmsg2[i] = sendmsg1[i];
			}
			sendmsg2[sendmsg2.length - 1] = 'j';

			return sendmsg2;

		}
		
		return sendmsg2;
	}
	
	/**
	 * Maps a signed byte to 0..255, so -1 gives 255 and -128 gives 128.
	 */
	private static int byteToUnsigned(byte b) {
		int iout;
		if (b >= 0) // 0 --> 127
		{
			iout = b;
		} else // -128 -->-1
		{
			iout = 256 + b;
		}

		return iout;
	}
	
}
