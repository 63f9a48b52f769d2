/*
 * Checks two local stores. DbDao keeps messages per user name and type: they are inserted for two
 * users, paged newest first, counted while unread, marked read and deleted by id. WriteSdcard is a
 * thread that writes a byte buffer to a file under Mydata.ImageUri; the test joins it before
 * reading the file.
 */
package cn.garrebex.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.evmerix.bean.WriteSdcard;
import cn.evmerix.common.Message;
import cn.evmerix.nanny.data.Mydata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
	/**
	 * Every message is type 1 with the same time, so only the user and the title vary.
	 */
	private static Message message(String user, String title) {
		Message m = new Message();
		m.setType("1");
		m.setUserName(user);
		m.setTitle(title);
		m.setContent(title + "的内容");
		m.setTime("2026-12-15 10:00");
		return m;
	}

	@Test
	public void storedMessagesArePagedReadAndDeletedPerUser() {
		DbDao dao = DbDao.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(dao.insertMessage(message("13800000001", "第一条")));
		assertTrue(dao.insertMessage(message("13800000001", "第二条")));
		assertTrue(dao.insertMessage(message("13800000002", "别人的")));

		// The two messages of this user come newest first, and the other user's message never
		// appears.
		ArrayList<Message> page = dao.query("13800000001", "1", 10, 1);
		assertEquals(2, page.size());
		assertEquals("第二条", page.get(0).getTitle());
		assertEquals("第一条", page.get(1).getTitle());
		// With a page size of 1, page 2 holds the one remaining message.
		assertEquals(1, dao.query("13800000001", "1", 1, 2).size());
		// Both messages start unread, and type 2 has none for this user.
		assertEquals(2, dao.getNoReadMessageCount("13800000001", "1"));
		assertFalse(dao.getHaveNoReadMessage("13800000001", "2"));

		int newest = Integer.parseInt(page.get(0).getId());
		assertTrue(dao.updateMessage(newest));
		assertEquals(1, dao.getNoReadMessageCount("13800000001", "1"));
		// isIsread gives 1 once the message has been marked read.
		assertEquals(1, dao.query("13800000001", "1", 10, 1).get(0).isIsread());

		assertTrue(dao.deleteMessage(newest));
		page = dao.query("13800000001", "1", 10, 1);
		assertEquals(1, page.size());
		assertEquals("第一条", page.get(0).getTitle());
		assertTrue(dao.getHaveNoReadMessage("13800000001", "1"));
	}

	@Test
	public void bytesHandedToWriteSdcardEndUpInTheFile() throws Exception {
		// Marks external storage as mounted before the writer runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(new byte[] { 1, 2, 3, 4 });
		WriteSdcard writer = new WriteSdcard("avatar.png", bytes);
		writer.start();
		// join waits for the writing thread to end, so the file is complete when it is read.
		writer.join();
		assertArrayEquals(new byte[] { 1, 2, 3, 4 },
				Files.readAllBytes(new File(Mydata.ImageUri, "avatar.png").toPath()));
	}
}
