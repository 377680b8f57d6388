/*
 * Adds and strips a 4-byte big-endian length prefix that counts itself. Exceptions inside the try
 * blocks are printed, not thrown.
 */
package com.obdevio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WupUtil
{
  /**
   * 增加协议包的长度前缀（长度包含前缀本身的4个字节）。
   * 
   * @param data 调用 Wup SDK 编码后的二进制数据。
   * @return 返回增加了长度前缀的数据。
   */
  public static byte[] addLengthPrefix(byte[] data)
  {
    ByteArrayOutputStream bao = new ByteArrayOutputStream(data.length + 4);
    DataOutputStream dos = new DataOutputStream(bao);
    try
    {
      // For example, a 10-byte payload gets the prefix 14, and the result is 14 bytes long.
      dos.writeInt(data.length + 4);
      dos.write(data);
      return bao.toByteArray();
    } catch (Exception e)
    {
      e.printStackTrace();
    } finally
    {
      try
      {
        bao.close();
        dos.close();
      } catch (Exception exception)
      {}
    }
    // Reached only when writing failed.
    return null;
  }

  /**
   * 去掉协议包的长度前缀。
   * 
   * @param data 带长度前缀的源数据。
   * @return 去掉前缀后的数据,可以由 Wup SDK 直接解码。
   */
  public static byte[] removeLengthPrefix(byte[] data)
  {
    byte[] buffer = null;
    ByteArrayInputStream bai = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bai);
    try
    {
      int len = dis.readInt();
      // The size comes from the prefix, not from data.length: a prefix of 14 gives a 10-byte
      // buffer.
      buffer = new byte[len - 4];
      dis.read(buffer);
    } catch (Exception e)
    {
      e.printStackTrace();
    } finally
    {
      try
      {
        bai.close();
        dis.close();
      } catch (Exception exception)
      {}
    }
    // Stays null if the prefix can't be read or the size is negative.
    return buffer;
  }
}
