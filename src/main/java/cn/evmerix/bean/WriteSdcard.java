/*
 * Writes a byte buffer to a file under the directory Mydata.ImageUri, normally on its own thread
 * through run. write can also be called directly on the current thread. Nothing is written unless
 * external storage is mounted. Errors are only printed.
 */
package cn.evmerix.bean;

import android.os.Environment;

import cn.evmerix.nanny.data.Mydata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WriteSdcard extends Thread
{
	/**
	 * Set by write and left null until write runs with storage mounted.
	 */
	public File updateDir = null;
	public File updateFile = null;

	private String name = "";
	private ByteArrayOutputStream baos = null;

	public WriteSdcard(String name, ByteArrayOutputStream baos)
	{
		this.name = name;
		this.baos = baos;

	}

	@Override
	public void run()
	{
		write(name, baos);
	}

	public void write(String name, ByteArrayOutputStream baos)
	{
		// 保存已传递的数据

		FileOutputStream fos = null;
		// 如果内存卡挂载
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			updateDir = new File(Mydata.ImageUri);
			// The File's string form is its path, so this joins the directory path and the name.
			updateFile = new File(updateDir + "/" + name);
			if (!updateDir.exists())
			{
				updateDir.mkdirs();
			}
			if (!updateFile.exists())
			{
				try
				{
					// A failure here is only printed; the FileOutputStream below still tries to
					// open the path and creates or truncates the file.
					updateFile.createNewFile();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			try
			{
				fos = new FileOutputStream(updateFile);

				fos.write(baos.toByteArray());
				System.out.println("内存卡"+baos.size());
				// Closing a ByteArrayOutputStream has no effect, so the caller's buffer stays
				// usable.
				baos.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs on both success and failure, so the file handle is released even when write
				// throws.
				try
				{
					if (fos != null)
					{
						fos.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
