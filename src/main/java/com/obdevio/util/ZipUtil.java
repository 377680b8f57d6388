/*
 * Unpacks a zip file into a folder. Entries are checked by name, directory entries become folders,
 * and file entries are copied by copyStreamToFile, which overwrites existing files. unZipToPath
 * returns false only for empty paths or an IOException while opening or walking the zip, because
 * copy errors are handled inside copyStreamToFile.
 */
package com.obdevio.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil
{

  protected static final int BUFFER_SIZE = 1024 * 1024;// 1M缓存

  /**
   * 将zip文件解压到指定目录
   * 
   * @param zipFilePath zip文件路径
   * @param destDirPath zip文件解压后，保存的路径
   * @return 返回zip文件解压后的结果，true表示解压成功，false表示解压失败
   */
  public static boolean unZipToPath(String zipFilePath, String destDirPath)
  {
    // Null or empty paths fail before the disk is touched.
    if (TextUtils.isEmpty(zipFilePath))
    {
      return false;
    }

    if (TextUtils.isEmpty(destDirPath))
    {
      return false;
    }

    ZipFile zipFile = null;
    InputStream is = null;
    try
    {
      zipFile = new ZipFile(zipFilePath);
      byte[] buf = new byte[8192];
      Enumeration<?> entries = zipFile.entries();
      while (entries.hasMoreElements())
      {
        ZipEntry entry = (ZipEntry) entries.nextElement();
        String entryName = entry.getName();
        // Such entries are logged and skipped; the rest still extract.
        if (TextUtils.isEmpty(entryName) || entryName.contains("../"))
        {
          QZLog.log("", "invalid ZipEntry:" + entryName);
          continue;
        }

        // For example, entry "a/b.png" under "/x" becomes "/x/a/b.png" when the separator is "/".
        String filePath = destDirPath + File.separator + entry.getName();

        if (entry.isDirectory())
        {

          File dir = new File(filePath);
          if (!dir.exists())
          {
            dir.mkdirs();
          }
          continue;
        }

        // The entry's folder may have no entry of its own, so it is made here.
        new File(filePath).getParentFile().mkdirs();
        is = zipFile.getInputStream(entry);
        // Copy errors never reach here, so an entry can fail while the method still returns true.
        copyStreamToFile(is, buf, filePath);
        is.close();

      }
    } catch (IOException e)
    {
      QZLog.log("upZipFile", "unZipToPath exception = " + e);
      return false;
    } finally
    {
      // Closes the last stream held if copying stopped with an exception.
      if (is != null)
      {
        try
        {
          is.close();
        } catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      if (zipFile != null)
      {
        try
        {
          zipFile.close();
        } catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    // Also true when entries were skipped.
    return true;
  }

  /**
   * 将数据流保存到指定文件，若文件己经存在，则覆盖
   * 
   * @param srcInputStream 数据流
   * @param buffer 缓存
   * @param destFilePath 保存文件的路径
   */
  public static void copyStreamToFile(InputStream srcInputStream, byte[] buffer, String destFilePath)
  {
    FileOutputStream output = null;

    try
    {
      // An existing file is truncated; the source stream is left for the caller to close.
      output = new FileOutputStream(destFilePath);
      int readCount = 0; // 每次读取的字节长度
      int writeCount = 0; // 缓存中待写入的字节长度
      while (true)
      {
        // Each read fills the buffer from writeCount onward, and the buffer is written only when
        // full: with 8192 bytes, reads of 5000 and then 3192 give one write of 8192.
        while ((readCount = srcInputStream.read(buffer, writeCount, buffer.length - writeCount)) != -1)
        {
          writeCount += readCount;
          if (writeCount == buffer.length)
          {
            output.write(buffer, 0, writeCount);
            writeCount = 0;
          }
        }
        // Writes what is left after end of stream, for example the last 100 bytes of an 8292-byte
        // input.
        if (writeCount != 0)
        {
          output.write(buffer, 0, writeCount);
        }
        break;
      }
    } catch (IOException e)
    {
      e.printStackTrace();
    } finally
    {
      if (output != null)
      {
        try
        {
          output.close();
        } catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }

}
