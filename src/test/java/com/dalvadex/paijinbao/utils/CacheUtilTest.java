/*
 * Points Constant.CACHE_FILE at a fresh temporary folder before each test, then writes cache files
 * through CacheUtil and reads them back. One test checks that a DES-encrypted payload comes back
 * unchanged, decrypts to the original and can be cleared. The other ages the file's modification
 * time to see which cache models count it as due.
 */
package com.dalvadex.paijinbao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dalvadex.paijinbao.common.Constant;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DES-encrypted cache file round trip and its expiry by cache model. */
@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// CACHE_FILE is a shared static, so it is reset for every test to keep one test's files
		// out of the next.
		Constant.CACHE_FILE = tmp.newFolder("cache").getPath();
	}

	@Test
	public void encryptedCacheRoundTrip() {
		String json = "{\"status\":1,\"data\":[{\"c_id\":1,\"c_name\":\"美食\"}]}";
		CacheUtil.setUrlCache(DESEncrypt.encrypt(json), "/st.dat");
		String cached = CacheUtil.getUrlCache("/st.dat");
		assertNotEquals(json, cached);
		assertFalse(cached.contains("美食"));
		assertEquals(json, DESEncrypt.decrypt(cached));
		CacheUtil.clearCache("/st.dat");
		assertEquals(null, CacheUtil.getUrlCache("/st.dat"));
	}

	@Test
	public void expiryDependsOnModel() {
		CacheUtil.setUrlCache("x", "/bc.dat");
		File file = new File(Constant.CACHE_FILE + "/bc.dat");
		assertFalse(CacheUtil.isDue("/bc.dat", CacheUtil.CacheModel.CACHE_MODEL_SHORT));

		// At six minutes old the file is due under SHORT but not under MEDIUM.
		file.setLastModified(System.currentTimeMillis() - 6 * 60 * 1000L);
		assertTrue(CacheUtil.isDue("/bc.dat", CacheUtil.CacheModel.CACHE_MODEL_SHORT));
		assertFalse(CacheUtil.isDue("/bc.dat", CacheUtil.CacheModel.CACHE_MODEL_MEDIUM));

		// At 101 minutes old it is due under LONG but not under ML.
		file.setLastModified(System.currentTimeMillis() - 101 * 60 * 1000L);
		assertTrue(CacheUtil.isDue("/bc.dat", CacheUtil.CacheModel.CACHE_MODEL_LONG));
		assertFalse(CacheUtil.isDue("/bc.dat", CacheUtil.CacheModel.CACHE_MODEL_ML));
		// A file that does not exist is expected not to be due.
		assertFalse(CacheUtil.isDue("/none.dat", CacheUtil.CacheModel.CACHE_MODEL_SHORT));
	}
}
